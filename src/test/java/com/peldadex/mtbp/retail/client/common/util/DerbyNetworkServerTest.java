package com.peldadex.mtbp.retail.client.common.util;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.Test;

/** The program's start: the Derby network server comes up on localhost:1527 and goes down again. */
class DerbyNetworkServerTest {

	@Test
	void startsAnswersPingAndShutsDown() throws Exception {
		DerbyNetworkServer server = new DerbyNetworkServer();
		server.startNetworkServer();
		NetworkServerControl client = new NetworkServerControl(InetAddress.getByName("localhost"), 1527);
		client.ping();
		server.shutdownDerbyNetworkServer();
		assertThrows(Exception.class, client::ping);
	}
}
