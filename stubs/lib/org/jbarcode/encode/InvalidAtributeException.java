// Stand-in for the jbarcode library's org.jbarcode.encode.InvalidAtributeException, written from its
// caller (common/util/BarCode.java).
package org.jbarcode.encode;

public class InvalidAtributeException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidAtributeException(String message) {
		super(message);
	}
}
