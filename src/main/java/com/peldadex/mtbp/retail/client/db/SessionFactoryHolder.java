/*
 * Builds one MyBatis session factory lazily and hands the same instance to every caller. Building
 * parses the MyBatis configuration and attaches a pooled Derby client data source as the only
 * environment. Before the factory exists, it checks on one connection whether the schema is
 * present, and if not it runs the schema and seed scripts in a single transaction. The three other
 * getters delegate to the synchronized getSessionFactory, so the first call from any thread does
 * the build and later calls get the same object.
 */
package com.peldadex.mtbp.retail.client.db;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.ibatis.builder.xml.XMLConfigBuilder;
import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

/**
 * 唯一的 MyBatis SqlSessionFactory：配置取自 classpath 根的 mybatis-config.xml，经 Derby 网络服务器
 * (localhost，端口为 Derby 的 derby.drda.portNumber，默认 1527) 连接数据库 mtbp；数据库是新建的（没有表 MT_RB_CONSTANT）时先执行 /sql/schema.sql 和 /sql/seed.sql。
 * 四个取得方法返回同一个工厂。
 */
public final class SessionFactoryHolder {

	private static final String DRIVER = "org.apache.derby.client.ClientAutoloadedDriver";
	/**
	 * The port is read from the derby.drda.portNumber system property when the class is
	 * initialized, so it must be set before this class is first used; create=true lets Derby
	 * create the mtbp database on the first connection.
	 */
	private static final String URL = "jdbc:derby://localhost:" + System.getProperty("derby.drda.portNumber", "1527")
			+ "/mtbp;create=true";

	/**
	 * Null until the first successful build; a build that throws leaves it null, so the next call
	 * tries again.
	 */
	private static SqlSessionFactory factory;

	private SessionFactoryHolder() {
	}

	/**
	 * Synchronized so two threads racing on the first call cannot both build a factory and run the
	 * creation scripts twice.
	 */
	public static synchronized SqlSessionFactory getSessionFactory() {
		if (factory == null) {
			factory = build();
		}
		return factory;
	}

	public static SqlSessionFactory getSqlSessionFactory() {
		return getSessionFactory();
	}

	public static SqlSessionFactory getInstance() {
		return getSessionFactory();
	}

	public static SqlSessionFactory get() {
		return getSessionFactory();
	}

	private static SqlSessionFactory build() {
		// OSGi：配置、映射 XML 与驱动都从本 bundle 的类加载器取得
		ClassLoader loader = SessionFactoryHolder.class.getClassLoader();
		try (InputStream in = loader.getResourceAsStream("mybatis-config.xml")) {
			Configuration configuration = new XMLConfigBuilder(in).parse();
			// The pool opens connections with the URL above and no driver properties; nothing
			// connects until createDatabase asks for the first connection.
			PooledDataSource dataSource = new PooledDataSource(loader, DRIVER, URL, null);
			// 许多调用方不关闭会话：连接在借出 20 秒后才被收回，池要足够大，界面才不会等待
			dataSource.setPoolMaximumActiveConnections(50);
			// The environment must be on the configuration before SqlSessionFactoryBuilder.build
			// takes it; the JDBC transaction factory makes sessions commit and roll back on the
			// connection itself.
			configuration.setEnvironment(new Environment("derby", new JdbcTransactionFactory(), dataSource));
			// Runs before the factory is returned, so no session can see a database without
			// tables.
			createDatabase(dataSource, loader);
			return new SqlSessionFactoryBuilder().build(configuration);
		} catch (Exception e) {
			// Any failure while parsing, connecting or running the scripts surfaces as this
			// unchecked exception from whichever getter was called first.
			throw new RuntimeException("无法建立数据库连接", e);
		}
	}

	/** 新数据库：在一个连接上执行建表脚本与初始数据脚本后提交。 */
	private static void createDatabase(DataSource dataSource, ClassLoader loader) throws Exception {
		try (Connection connection = dataSource.getConnection()) {
			// Derby stores unquoted identifiers in upper case, so the lookup uses that spelling in
			// the APP schema; one row back means the database was set up earlier and no script
			// runs.
			try (ResultSet tables = connection.getMetaData().getTables(null, "APP", "MT_RB_CONSTANT", null)) {
				if (tables.next()) {
					return;
				}
			}
			// Both scripts run in one transaction, committed only after the last statement
			// succeeds.
			connection.setAutoCommit(false);
			try (Statement statement = connection.createStatement()) {
				runScript(statement, loader, "sql/schema.sql");
				runScript(statement, loader, "sql/seed.sql");
			}
			connection.commit();
			// Restored before close because closing hands the connection back to the pool, where
			// later sessions reuse it.
			connection.setAutoCommit(true);
		}
	}

	/** 语句以行尾的 ";" 结束，"--" 开头的行是注释。 */
	private static void runScript(Statement statement, ClassLoader loader, String name) throws Exception {
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(loader.getResourceAsStream(name), StandardCharsets.UTF_8))) {
			StringBuilder sql = new StringBuilder();
			// Example: the lines "CREATE TABLE T (" and "  ID INT);" collect "CREATE TABLE T (\n
			// ID INT);\n", and only the text before the last ";" is executed, so the statement
			// reaches Derby without its terminator.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String text = line.trim();
				if (text.isEmpty() || text.startsWith("--")) {
					continue;
				}
				// The original line is kept with its indentation; the trimmed form only decides
				// skipping and where a statement ends.
				sql.append(line).append('\n');
				if (text.endsWith(";")) {
					statement.execute(sql.substring(0, sql.lastIndexOf(";")));
					// Emptying the buffer starts the next statement from nothing.
					sql.setLength(0);
				}
			}
		}
	}
}
