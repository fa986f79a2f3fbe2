/*
 * Holds static helpers and shared constants: one helper reads an error code out of a JSON response
 * of the form {"error":{"code":...}}, another deletes a file or directory tree depth-first.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.util;

import java.io.File;

import org.json.JSONObject;

/**
 * Class for utility methods
 */
public class DUtil {


    public static final int FILE_DOWNLOAD = 17;
    public static final int JSON_DOWNLOAD = 11;
    public static final int PDF_DOWNLOAD = 13;
    public static final int EXCEL_DOWNLOAD = 14;
    public static final int CSV_DOWNLOAD = 15;
    public static final int TXT_DOWNLOAD = 16;

    /**
     * Method to get error code from json
     *
     * @param response json input
     * @return code of error
     */
    public static String getErrorCodeFromJson(final String response) {
        // Stays empty if the text isn't valid JSON or lacks the "error" object or its "code"
        // string, since any exception is caught and only logged.
        String code = "";
        try {

            final JSONObject jObject = new JSONObject(response);
            final JSONObject jError = jObject.getJSONObject(KEY_ERROR);
            // Example: {"error":{"code":"E42"}} returns "E42".
            code = jError.getString(KEY_CODE);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /*
    Method to delete the given file or directory with all its content
     */

    public static void deleteOldContentRecursive(File path) {
        // Children are removed first because File.delete does not remove a directory that still
        // has contents.
        if (path.isDirectory()) {
            for (File child : path.listFiles()) {
                deleteOldContentRecursive(child);
            }
        }
        path.delete();
    }

    public static final String JSON_MIMETYPE = "application/json";

    /**
     * Keys read by getErrorCodeFromJson.
     */
    public static final String KEY_ERROR = "error";
    public static final String KEY_CODE = "code";

    public static final String FRONT_IMAGE= "frontImage.png";
    public static final String BACK_IMAGE= "backImage.png";
    public static final String ID_CARDS = "Idcards";
    public static final String FILE_NAME = "file";
    public static final String TEMP_DIRECTORY = "Temp";

}
