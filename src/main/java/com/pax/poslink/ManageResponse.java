package com.pax.poslink;

import com.pax.poslink.base.BaseResponse;

/**
 * The terminal's answer to a ManageRequest.
 */
public class ManageResponse extends BaseResponse<ManageResponse> {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String BlockValue = "";
    /** GETVAR: the values of VarName, VarName1 ... VarName4. */
    public String VarValue = "";
    public String VarValue1 = "";
    public String VarValue2 = "";
    public String VarValue3 = "";
    public String VarValue4 = "";
    /** SHOWDIALOG: the number of the button pressed. */
    public String ButtonNum = "";
    /** GETSIGNATURE: the signature's points, also saved to the file SigSavePath names. */
    public String SignData = "";

    @Override
    protected void unpack(ManageResponse response) {
    }
}
