package com.pax.poslink;

/**
 * Fills a BatchResponse from a B reply split on FS. B01 (batch close) carries
 * code, version, result code, result text, host (HostResponse US Message US AuthCode US HostCode
 * US HostTraceNum US BatchNum), counts and amounts ("=" joined: credit, debit, EBT, gift,
 * loyalty, cash, check), timestamp, TID, MID and ExtData (KEY=VALUE joined by US); the other
 * replies carry the result only.
 */
class BatchUnpacker {

    int unpackBatch(int cmdNo, String[] fields, BatchResponse response) {
        if (fields.length < 4) {
            return -1;
        }
        response.ResultCode = fields[2];
        response.ResultTxt = fields[3];
        if (cmdNo != 1) {
            return 0;
        }
        String[] host = subFields(fields, 4, "\u001f", 6);
        response.HostResponse = host[0];
        response.Message = host[1];
        response.AuthCode = host[2];
        response.HostCode = host[3];
        response.HostTraceNum = host[4];
        response.BatchNum = host[5];
        String[] counts = subFields(fields, 5, "=", 7);
        response.CreditCount = counts[0];
        response.DebitCount = counts[1];
        response.EBTCount = counts[2];
        response.GiftCount = counts[3];
        response.LoyaltyCount = counts[4];
        response.CashCount = counts[5];
        response.CHECKCount = counts[6];
        String[] amounts = subFields(fields, 6, "=", 7);
        response.CreditAmount = amounts[0];
        response.DebitAmount = amounts[1];
        response.EBTAmount = amounts[2];
        response.GiftAmount = amounts[3];
        response.LoyaltyAmount = amounts[4];
        response.CashAmount = amounts[5];
        response.CHECKAmount = amounts[6];
        response.Timestamp = fields.length > 7 ? fields[7] : "";
        response.TID = fields.length > 8 ? fields[8] : "";
        response.MID = fields.length > 9 ? fields[9] : "";
        StringBuilder ext = new StringBuilder();
        for (String pair : subFields(fields, 10, "\u001f", 0)) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = pair.substring(0, eq);
                ext.append('<').append(key).append('>').append(pair.substring(eq + 1)).append("</").append(key).append('>');
            }
        }
        response.ExtData = ext.toString();
        return 0;
    }

    /** Field index split on the separator, padded with "" to at least count entries. */
    static String[] subFields(String[] fields, int index, String separator, int count) {
        String[] parts = index < fields.length && !fields[index].isEmpty() ? fields[index].split(separator, -1) : new String[0];
        String[] out = new String[Math.max(count, parts.length)];
        for (int i = 0; i < out.length; i++) {
            out[i] = i < parts.length ? parts[i] : "";
        }
        return out;
    }
}
