/*
 * On the test host's PostgreSQL database, checks that DatabaseService keeps a table's field list
 * after the first read and rereads it only when the refresh flag is true, both by default and with
 * the JDBC metadata variable set.
 */
package com.dallerix.auth.metadata.service;

import static org.junit.Assert.assertEquals;

import com.dallerix.auth.TestHost;

import org.junit.Test;
import org.pentaho.di.core.database.DatabaseMeta;

public class DatabaseServiceTest {

	@Test
	public void tableFieldsAreCachedUntilRefresh() throws Exception {
		TestHost.base();
		TestHost.sql("create table fields_test (a integer)");
		DatabaseService service = new DatabaseService(new DatabaseMeta("fields", "postgresql", "localhost", "datafor_test", "5432", "postgres", ""));
		service.connect();
		try {
			assertEquals(1, service.getTableFieldsMeta(null, "fields_test", false).size());
			TestHost.sql("alter table fields_test add column b varchar(10)");
			assertEquals(1, service.getTableFieldsMeta(null, "fields_test", false).size());
			assertEquals(2, service.getTableFieldsMeta(null, "fields_test", true).size());

			// This read, by schema public with the variable set, does not reuse the earlier list,
			// so b shows at once; c, added after, shows only on refresh.
			service.setVariable("KETTLE_COMPATIBILITY_USE_JDBC_METADATA", "true");
			assertEquals("b", service.getTableFieldsMeta("public", "fields_test", false).getValueMeta(1).getName());
			TestHost.sql("alter table fields_test add column c date");
			assertEquals(2, service.getTableFieldsMeta("public", "fields_test", false).size());
			assertEquals(3, service.getTableFieldsMeta("public", "fields_test", true).size());
		} finally {
			service.disconnect();
		}
	}
}
