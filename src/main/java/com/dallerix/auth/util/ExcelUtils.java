/*
 * Parses a spreadsheet from an input stream into a JSON array with one object per data row, across
 * all sheets. In each sheet, the text of the first row's cells gives the keys. Text cells pass
 * through unchanged, and numeric or formula cells become a Date or a double depending on their
 * date format. Missing or unrecognised cells become empty strings. The stream and workbook are
 * closed when parsing ends, and any failure is rethrown unchecked; main runs the parser on a local
 * file and prints the result.
 */
package com.dallerix.auth.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * excel工具类.
 */
public class ExcelUtils{

    /**
     * 读Excel的内容,每一行按第一行的标题生成一个JSONObject
     * @param is 需要解析的 输入流
     * @return 解析Excel后的所有内容的列表JSONArray
     */
    public static JSONArray getData(InputStream is){
        // Rows from every sheet are merged into this single array; an exception stops parsing and
        // is thrown to the caller.
        JSONArray jsonArray=new JSONArray();
        // Naming the existing stream as a resource closes it after the workbook, so callers must
        // not reuse the stream afterwards.
        try(is; Workbook workbook = WorkbookFactory.create(is)){
            // Row 0 holds the headers; for example, a sheet whose last row index is 0 gives rowNum
            // 1, is not greater than this, and is skipped.
            int START_ROW_NUM=1;//从第二行开始读取
            // 获取工作表的数量
            int sheetNum = workbook.getNumberOfSheets();
            // 遍历工作表
            for(int s = 0; s < sheetNum; s++) {
                // 获得当前工作表
                Sheet sheet = workbook.getSheetAt(s);
                // 获得总的记录数量
                int rowNum = sheet.getLastRowNum () + 1;
                // 没有数据，直接跳出
                if(rowNum>START_ROW_NUM){
                    // 获得标题
                    Row rowFirst = sheet.getRow (0);
                    // 获得标题总的列数
                    int column = rowFirst.getPhysicalNumberOfCells();
                    // 遍历
                    for(int i=START_ROW_NUM;i<rowNum;i++) {
                        // Rows that were never written come back null and are skipped, so no empty
                        // object is produced for them.
                        Row row  = sheet.getRow(i);
                        if(row==null){
                            continue;
                        }
                        JSONObject rowObj=new JSONObject();
                        // Physical cells count only defined header cells; with headers in columns
                        // A, B and D the loop reads columns 0 to 2 only.
                        for(int j=0;j<column;j++){
                            Cell cellData = row.getCell(j);
                            if(cellData!=null){
                                switch (cellData.getCellTypeEnum ()) {
                                    // 字符串
                                    case STRING:
                                        // Keys come from the header cell's text, so a header must
                                        // be a text cell; duplicate header texts overwrite, and
                                        // the later column wins.
                                        rowObj.put(rowFirst.getCell(j).getStringCellValue(), cellData.getStringCellValue());
                                    break;
                                    // 数字
                                    case NUMERIC:
                                    // 公式: 日期或数字
                                    case FORMULA:
                                        // Date cells are NUMERIC too; their date format tells them apart.
                                        // A formula whose result is text throws in getNumericCellValue.
                                        if (DateUtil.isCellDateFormatted (cellData)) {
                                            // Stored as a java.util.Date.
                                            rowObj.put(rowFirst.getCell(j).getStringCellValue(), cellData.getDateCellValue());
                                        } else {
                                            // Numbers are always doubles, so a cell showing 42 is
                                            // stored as 42.0.
                                            rowObj.put(rowFirst.getCell(j).getStringCellValue(), cellData.getNumericCellValue());
                                        }
                                    break;
                                    // Boolean, blank and error cells land here; they are logged
                                    // and still get a key, so every read header column appears in
                                    // the row object.
                                    default:
                                        System.err.println ("不识别的类型" +cellData.getCellTypeEnum ());
                                        rowObj.put(rowFirst.getCell(j).getStringCellValue(), "");
                                }
                            }else{
                                // 空数据时置为空字符串
                                rowObj.put(rowFirst.getCell(j).getStringCellValue(), "");
                            }
                        }
                        // Every non-null row is appended, even when all its cells are empty.
                        jsonArray.add(rowObj);
                    }
                }
            }
        }catch(Exception e){
            // Keeps the original message and cause while letting the method declare no checked
            // exceptions.
            throw new RuntimeException(e.getMessage(), e);
        }
        return jsonArray;
    }


    /**
     * Reads a fixed local path and prints the parsed JSON.
     */
    public static void main(String[] args) {
        File file = new File("H:\\E\\datafor\\001.datafor\\temp\\user.xlsx");

        try {
            // No close is needed here because getData closes the stream.
            InputStream is = new FileInputStream(file);
            JSONArray data = getData(is);

            System.out.println(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }
}
