package com.pax.poslink;

import com.pax.poslink.internal.ExtDataEncoder;
import com.pax.poslink.internal.util.NumberParser;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;

class ReportPacker { // NOSONAR

	public static int packReport(final ReportRequest report, final ArrayList<String> reqs) {
		ArrayList<String> req = new ArrayList<>();
		int preHandleResult = appendTransHeader(req, report);
		if (preHandleResult < 0)
			return preHandleResult;
		int i;
		for (i = 0; i < req.size(); i++) {
			req.set(i, req.get(i) + "\u0003");
			String lrc = new String(new char[]{POSLinkCommon.lrc(req.get(i))});
			req.set(i, "\u0002" + req.get(i) + lrc);
			reqs.add(req.get(i));
		}
		return 0;
	}

    private static String packExtFields(final ReportRequest report) {
    	String value = "";
        StringBuilder ext = new StringBuilder(value);
    	
        ext.append(ExtDataEncoder.encodeMultiMerchant(report.MultiMerchant));
        
    	//MM_ID
        value = POSLinkCommon.readFromExt(report.ExtData, "MM_ID");
        if (!value.isEmpty()){
        	ext.append("MM_ID").append("=").append(value);
            ext.append("\u001f");
        }
    	//MM_Name
        value = POSLinkCommon.readFromExt(report.ExtData, "MM_Name");
        if (!value.isEmpty()){
        	ext.append("MM_NAME").append("=").append(value);
            ext.append("\u001f");
        }
    	//GlobalUid
        value = POSLinkCommon.readFromExt(report.ExtData, "GlobalUID");
        if (!value.isEmpty()){
        	ext.append("GLOBALUID").append("=").append(value);
            ext.append("\u001f");
        }

    	//Href
    	if(NumberParser.isNullOrEmpty(report.HRefNum))
    		value = POSLinkCommon.readFromExt(report.ExtData, "HRefNum");
    	else
    		value = report.HRefNum;
    	if (!value.isEmpty()){
    		ext.append("HREF").append("=").append(value);
    		ext.append("\u001f");
    	}

    	//lastTransaction
    	value = report.LastTransaction;
    	if (!value.isEmpty()){
    		ext.append("LASTTRANSACTION").append("=").append(value);
    		ext.append("\u001f");
    	}
    						
        if (!"".equals(ext.toString()))
        	ext=new StringBuilder(ExtDataEncoder.encodeField(ext.toString()));
        return ext.toString();
    }
    
    private static int appendTransHeader(ArrayList<String> req, final ReportRequest request) {
		if (request == null) {
			LogStaticWrapper.getLog().e("packReport,request is null");
			return -998;
		}

		// get trans type
		int type = request.TransType;
		if (type <= 0) {
			LogStaticWrapper.getLog().e("packReport,trans type no set");
			return -1000;
		}

		String transCode = getTransCode(type);

		if (transCode.length() == 0) {
			LogStaticWrapper.getLog().e("packReport,trans type error");
			return -1004;
		}

		String trans = transCode + "\u001c";

		// fill version
		trans += "1.60";
		try {
			KillNullUtil.killNull(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		req.add(trans + buildBody(transCode, request));
		return 0;
	}

	/**
	 * Get trans code.
	 *
	 * @param type the type index
	 * @return the respond trans code
	 */
	private static String getTransCode(int type) {
		for (int i = 0; i < POSLinkCommon.transTypeTable.length; i++) {
			if (Integer.toString(type).compareTo(POSLinkCommon.transTypeTable[i][0]) == 0)
				return POSLinkCommon.transTypeTable[i][1];
		}

		return "";
	}

	private static String buildBody(String transCode, final ReportRequest request) {
		String trans = "";
		if ("R00".equals(transCode))
			trans += "\u001c" + getEdcTypeCode(request) + "\u001c"
					+ POSLinkCommon.getCardType(request.CardType);
		else if ("R02".equals(transCode))
			trans += "\u001c" + getEdcTypeCode(request) + "\u001c"
					+ POSLinkCommon.getPayType(request.PaymentType) + "\u001c"
					+ POSLinkCommon.getCardType(request.CardType) + "\u001c" + request.RecordNum + "\u001c"
					+ request.RefNum + "\u001c" + request.AuthCode + "\u001c" + request.ECRRefNum + "\u001c"
					+ packExtFields(request);
		else if ("R04".equals(transCode)) {
			// no body fields
		} else if ("R06".equals(transCode)) {
			// no body fields
		} else if ("R08".equals(transCode)) {
			// no body fields
		} else if ("R10".equals(transCode)) {
			trans += "\u001c" + request.SAFIndicator;
		} else if ("R12".equals(transCode)) {
			trans += "\u001c" + getEdcTypeCode(request) + "\u001c"
					+ POSLinkCommon.getPayType(request.PaymentType) + "\u001c"
					+ POSLinkCommon.getCardType(request.CardType) + "\u001c" + request.AuthCode + "\u001c"
					+ request.ECRTransID + "\u001c" + packExtFields(request);
		}
		return trans;
	}

	private static String getEdcTypeCode(final ReportRequest request) {
		if(request.EDCType >= 0 && request.EDCType < POSLinkCommon.edcTypeCodes.length)
        return POSLinkCommon.edcTypeCodes[request.EDCType];
		else
			return "";
	}

}
