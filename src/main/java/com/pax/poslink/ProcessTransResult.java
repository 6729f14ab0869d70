package com.pax.poslink;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of one ProcessTrans call: the code, its message and the raw reply frames.
 */
public class ProcessTransResult {

    public enum ProcessTransResultCode {
        OK,
        ERROR,
        TIMEOUT;

        @Override
        public String toString() {
            return this == TIMEOUT ? "TIME OUT" : name();
        }
    }

    public ProcessTransResultCode Code = ProcessTransResultCode.ERROR;
    public String Msg = "";
    public String Response = "";
    public List<String> Responses = new ArrayList<>();
}
