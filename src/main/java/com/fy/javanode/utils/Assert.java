/*
 * Precondition checks that throw when a value is missing. notEmpty raises FormatErrorException
 * with the given message; notNull throws the exception the caller supplied.
 */
package com.fy.javanode.utils;

import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.FormatErrorException;

public class Assert {

    public static void notEmpty(String val, String msg) {
        if (StringUtil.isEmpty(val)) {
            throw new FormatErrorException(msg, ErrorCode.TOOL_INNER_ERROR);
        }
    }

    public static <T extends RuntimeException> void notNull(Object val, T exception) {
        if (val == null) {
            throw exception;
        }
    }

}
