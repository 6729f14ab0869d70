/*
 * Builds the JSON body of one PJ resource-upload chunk: a version and a list of requests, each
 * with a command and the properties of the chunk.
 */
package com.pax.poslink.internal.model;

import java.util.List;

/**
 * JSON body of a PJ resource-upload chunk.
 */
public class UpdateResourceJsonEntity {
    /**
     * The field names are the JSON keys because Gson's default mapping uses declared names.
     * Default Gson leaves null fields out, so properties that were never set are missing from the
     * body.
     */
    private String Version;
    private List<Request> Request;

    public void setVersion(String version) {
        Version = version;
    }

    public void setRequest(List<Request> request) {
        Request = request;
    }

    public static class Request {
        private String Command;
        private Properties Properties;

        public void setCommand(String command) {
            Command = command;
        }

        public void setProperties(Properties properties) {
            Properties = properties;
        }
    }

    /**
     * All values, offset included, are sent as JSON strings, not as numbers.
     */
    public static class Properties {
        private String Data;
        private String Offset;
        private String Flag;
        private String PackageType;
        private String TargetDevice;

        public void setData(String data) {
            Data = data;
        }

        public void setOffset(String offset) {
            Offset = offset;
        }

        public void setFlag(String flag) {
            Flag = flag;
        }

        public void setPackageType(String packageType) {
            PackageType = packageType;
        }

        public void setTargetDevice(String targetDevice) {
            TargetDevice = targetDevice;
        }
    }
}
