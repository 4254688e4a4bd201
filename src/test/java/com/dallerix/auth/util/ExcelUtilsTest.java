/*
 * Builds a workbook in memory and reads it through ExcelUtils.getData, checking that row 0
 * supplies the keys and each later row becomes one JSON object.
 */
package com.dallerix.auth.util;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelUtilsTest {

	@Test
	public void getDataKeysEachRowByTheTitleRow() throws Exception {
		XSSFWorkbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet("user");
		Row title = sheet.createRow(0);
		title.createCell(0).setCellValue("username");
		title.createCell(1).setCellValue("mobile");
		title.createCell(2).setCellValue("email");
		Row row = sheet.createRow(1);
		row.createCell(0).setCellValue("alice");
		row.createCell(1).setCellValue(42);
		// Row 2 is never created, so the gap is skipped: bob comes back as the second object, not
		// the third.
		sheet.createRow(3).createCell(0).setCellValue("bob");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		workbook.write(out);

		JSONArray rows = ExcelUtils.getData(new ByteArrayInputStream(out.toByteArray()));

		assertEquals(2, rows.size());
		assertEquals("bob", rows.getJSONObject(1).getString("username"));
		assertEquals("alice", rows.getJSONObject(0).getString("username"));
		// A numeric cell comes back as the double 42.0, and an email cell that was never created
		// reads as an empty string.
		assertEquals(42.0, rows.getJSONObject(0).getDoubleValue("mobile"), 0);
		assertEquals("", rows.getJSONObject(0).getString("email"));
	}
}
