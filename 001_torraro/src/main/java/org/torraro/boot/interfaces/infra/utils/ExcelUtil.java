/*
 * Converts a workbook into JSON shaped as {fileName: {sheetName: [row maps]}}. In each sheet the
 * first row supplies the column names, and every later row becomes a map from column name to cell
 * text. processExcel is the single entry point. getStringCellValue reads a cell's text from either
 * a streaming cell or a regular POI cell.
 */
package org.torraro.boot.interfaces.infra.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.monitorjbl.xlsx.impl.StreamingCell;

import io.pelnetro.core.exception.CommonException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.torraro.core.message.MessageAccessor;

/**
 * <p>
 * excel文件处理工具
 * </p>
 */
public final class ExcelUtil {

    private ExcelUtil() {
    }

    /**
     * A StreamingCell is read with getStringCellValue. Any other cell is fetched again from its
     * row by column index and converted with toString, which renders numbers and dates as well as
     * text.
     */
    private static String getStringCellValue(Cell c) {
        return c instanceof StreamingCell ? c.getStringCellValue() : c.getRow().getCell(c.getColumnIndex()).toString();
    }

    /**
     * 解析excel
     *
     * @param workbook          excel工簿
     * @param enableRepeatColumn 是否允许有重复列, 如果为false,遇到重复列将抛出异常
     * @param fileName          文件名
     * @param objectMapper      序列化对象
     * @return Json
     */
    public static String processExcel(Workbook workbook, Boolean enableRepeatColumn, String fileName, ObjectMapper objectMapper) throws IOException {
        Map<String, Object> excelMap = new HashMap<>(16);
        Map<String, List<Map<String, String>>> sheetMap = new HashMap<>(16);
        // Each sheet gets fresh header and row lists, so column names never carry over between
        // sheets.
        for (Sheet sheet : workbook) {
            // 每个sheet页是一个map

            List<String> rowList = new ArrayList<>();
            Iterator<Row> iterator = sheet.iterator();
            if (iterator.hasNext()) {
                // 当前解析到得行
                Row next = iterator.next();
                for (Cell c : next) {
                    // 列名
                    String key = getStringCellValue(c);
                    // When repeats are not allowed, a second header with an already-seen name
                    // throws CommonException. When they are allowed, the column index is appended,
                    // so "Amount" in column 3 becomes "Amount-3" and repeated names stay distinct.
                    if (!enableRepeatColumn) {
                        if (rowList.contains(key)) {
                            throw new CommonException(MessageAccessor.getMessage("error.hitf.file.repeat_column").getDesc());
                        }
                        rowList.add(key);
                    } else {
                        // 以列名与序号的方式保存
                        rowList.add(key + "-" + c.getColumnIndex());
                    }
                }
            }
            List<Map<String, String>> sheetMapList = new ArrayList<>();
            // The loop continues from the same iterator, so the header row is never read as data.
            // A sheet with only a header, or none, yields an empty list.
            while (iterator.hasNext()) {
                Map<String, String> rolMap = new HashMap<>(16);
                Row next = iterator.next();
                for (Cell c : next) {
                    // Header names are looked up by position in rowList, whose order is the order
                    // the header cells were visited. This assumes the header row fills columns
                    // from 0 with no gaps, so that list position equals column index.
                    rolMap.put(rowList.get(c.getColumnIndex()), getStringCellValue(c));
                }
                sheetMapList.add(rolMap);
            }
            // Sheets are keyed by name in a HashMap, so the sheet order is not kept in the JSON.
            sheetMap.put(sheet.getSheetName(), sheetMapList);
        }
        // The whole sheet map is nested under the given file name as the single top-level key.
        excelMap.put(fileName, sheetMap);
        return objectMapper.writeValueAsString(excelMap);
    }
}
