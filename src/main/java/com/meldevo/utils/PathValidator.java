package com.meldevo.utils;

import java.io.IOException;

public class PathValidator {


    public static void validatePath(String filePath) throws IOException {

        // check for file or path transversal and throw
        if (null != filePath && filePath.contains("..")) {

            throw new IOException("Directory transversal threat detected: filepath=" + filePath);
        }
    }
}
