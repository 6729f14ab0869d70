package com.pax.poslink;

import com.pax.poslink.ProcessTransResult.ProcessTransResultCode;
import com.pax.poslink.entity.UploadResult;
import com.pax.poslink.internal.LogUploader;
import com.pax.poslink.internal.ModeChecker;
import com.pax.poslink.internal.ProtocolHandshake;
import com.pax.poslink.internal.ProtocolParser;
import com.pax.poslink.internal.ProtocolSupport;
import com.pax.poslink.internal.ProtocolType;
import com.pax.poslink.internal.ChunkConfig;
import com.pax.poslink.internal.util.GsonFactory;
import com.pax.poslink.internal.util.NumberParser;
import com.pax.poslink.internal.model.CommResponseJsonEntity;
import com.pax.poslink.log.SubLogSetting;
import com.pax.poslink.proxy.POSListenerLauncher;
import com.pax.poslink.proxy.Proxy;
import com.pax.poslink.proxy.ProxyFactory;
import com.pax.poslink.setting.POSLinkCommSettingListenerManager;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPosLink {

    public static final String TIMEOUT_SET_ERROR = "TIMEOUT SET ERROR";

    /**
     * Contains PaymentRequest instance if there is Sale/Return/etc. requiring money movement or
     * other payment data
     */
    public PaymentRequest PaymentRequest = null;
    /**
     * ManageRequest for management data that we manage in POSLink
     */
    public ManageRequest ManageRequest = null;
    /**
     * BatchRequest ptr for batch data that we manage in POSLink
     */
    public BatchRequest BatchRequest = null;
    /**
     * ReportRequest ptr for report data that we manage in POSLink
     */
    public ReportRequest ReportRequest = null;
    /**
     * CustomFormRequest
     */
    public CustomFormRequest CustomFormRequest = null;
    /*
     * This is used during the multiple command request phase
     */
    public MultipleCommandsRequest MultipleCommandsRequest = null;
    /**
     * generic request
     */
    public PayloadRequest PayloadRequest = null;
    /**
     * The response info from POSLink for money movement or other payment data
     */
    public PaymentResponse PaymentResponse = null;
    /**
     * Response ptr for management data that we manage in POSLink
     */
    public ManageResponse ManageResponse = null;
    /**
     * Response ptr for batch data that we manage in POSLink
     */
    public BatchResponse BatchResponse = null;
    /**
     * Response ptr for report data that we manage in POSLink
     */
    public ReportResponse ReportResponse = null;
    /**
     * CustomFormResponse
     */
    public CustomFormResponse CustomFormResponse = null;
    /*
     * Response for a multiple commands request
     */
    public MultipleCommandsResponse MultipleCommandsResponse = null;
    /**
     * generic response
     */
    public PayloadResponse PayloadResponse = null;
    /**
     * Application data folder handed to the response unpackers
     */
    public String appDataFolder="";
    protected static volatile boolean isProcessing = false;
    private static String currentCom = "";
    private ProcessBase currentProcess = null;
    protected boolean isCancel = false;
    private int timeoutMs = -1;
    private InetAddress serverAddress = null;
    protected ProcessType m_ProcessType = ProcessType.UNKNOWN;
    private MTimer timer;
    private ArrayList<String> requestList = new ArrayList<>();
    protected String m_sResponse = "";
    protected ProcessTransResult m_transResult = new ProcessTransResult();
    // the CommSetting instance set by the method "SetCommSetting"
    protected CommSetting commsetting = null;
    protected ProcessFactoryDefault processFactory;
    protected ProxyFactory proxyFactory;
    private Proxy proxy;
    private ChunkConfig protocolInfo;
    private SubLogSetting logSetting;
    private ReportStatusListener reportStatusListener;

    public static String getVersion() {
        return "1.11.00";
    }

    AbstractPosLink() {
    }

    AbstractPosLink(final ProcessFactoryDefault processFactory, final ProxyFactory proxyFactory) {
        this.processFactory = processFactory;
        this.proxyFactory = proxyFactory;
    }

    private void resetResponses() {
        this.PaymentResponse = null;
        this.ManageResponse = null;
        this.BatchResponse = null;
        this.ReportResponse = null;
        this.CustomFormResponse = null;
        this.MultipleCommandsResponse = null;
        this.PayloadResponse = null;
    }

    private void resetTransResult() {
        m_transResult.Code = ProcessTransResultCode.ERROR;
        m_transResult.Msg = "POSLINK UNKNOWN ERROR";
        m_transResult.Response = "";
        m_transResult.Responses.clear();
        if (requestList != null) {
            requestList.clear();
        }
        this.m_sResponse = "";
        protocolInfo = null;
    }

    public static String getCurrentCom() {
        return currentCom;
    }

    public static boolean isProcessing() {
        return isProcessing;
    }

    public void CancelTrans() {
        isCancel = true;
        if (currentProcess != null) {
            currentProcess.CancelTrans();
        }
    }

    public CommSetting GetCommSetting() {
        return this.commsetting;
    }

    public int GetReportedStatus() {
        if (currentProcess != null)
            return this.currentProcess.GetReportedStatus();
        else
            return -1;
    }

    private void placeholder() {
    }

    public ProcessTransResult ProcessTrans() {
        getLog().v("ProcessTrans Start...");

        if (POSListenerLauncher.getInstance().isProxyProcessing()) {
            m_transResult.Code = ProcessTransResultCode.ERROR;
            m_transResult.Msg = "POSLINK PROXY ERROR: POS BUSYING, PLEASE WAIT";
            getLog().v(m_transResult.Msg);
            getLog().v("ProcessTrans End...");
            return m_transResult;
        }

        try {
            beforeProcessTrans();
            isProcessing = true;
            timer = new MTimer();
            // Clear var before process a new request
            resetTransResult();
            resetResponses();
            placeholder();

            // Check Comm Settings
            if (commsetting == null) {
                m_transResult.Msg = "POSLINK COMMSETTING ERROR: COMM TYPE INVALID";
                getLog().e(m_transResult.Msg);
                return m_transResult;
            }
            String timeOut = commsetting.getTimeOut();
            try {
                timeoutMs = Integer.parseInt(timeOut);
            } catch (NumberFormatException e) {
                Log.exceptionLog(e);
                timeoutMs = -1;
            }
            getLog().v("SDK VERSION:V1.11.00_20220426; Timeout:" + timeoutMs);

            String type = commsetting.getType();
            currentCom = type;
            currentProcess = processFactory.create(type, commsetting, getLog());

            // Without the supported comm type, it's impossible to continue
            if (currentProcess == null) {
                m_transResult.Msg = "POSLINK COMMSETTING ERROR: COMM TYPE INVALID";
                getLog().e(m_transResult.Msg);
                return m_transResult;
            }

            // Success to get protocol version
            if (!getProtocolType()) {
                getLog().e(m_transResult.Msg);
                return m_transResult;
            }

            currentProcess.setReportedStatusListener(new ReportStatusListener() {
                @Override
                public void onReportStatus(int status) {
                    if (reportStatusListener != null)
                        reportStatusListener.onReportStatus(status);
                }
            });

            // Success to pack request
            int result = this.packRequest();
            if (result < 0) {
                String error = POSLinkCommon.errorMessages.get(result);
                m_transResult.Msg = String.format("%s: %s", "PACK ERROR ", error);
                getLog().e("packTrans error : " + m_transResult.Msg);
                return m_transResult;
            }

            // Connect and Process
            currentProcess.setTransResult(m_transResult);
            currentProcess.setRequestList(requestList);
            currentProcess.initTimer(timer, timeoutMs);

            if (isCancel) {
                currentProcess.CancelTrans();
            }
            try {
                m_transResult = currentProcess.process();
                m_transResult = currentProcess.getTransResult();
                isCancel = false;
            } catch (Exception e) {
                e.printStackTrace();
                Log.exceptionLog(e);
                m_transResult.Msg = "PROCESS ERROR";
                getLog().v(m_transResult.Msg);
            }

            // Get response from host
            m_sResponse = currentProcess.getResponse();
            // Unpack response from host
            if (m_sResponse.length() > 0) {
                if (protocolInfo != null && protocolInfo.protocolType == ProtocolType.PROTOCOL_TYPE_PJ)
                    unpackJsonResponse();
                else
                    unpackTrans();
            }

            currentCom = "";

        } finally {
            if (currentProcess != null) {
                currentProcess.purgeAndCancel(timer);
                try {
                    currentProcess.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.exceptionLog(e);
                }
            }
            ModeChecker.setActive(false);
            isProcessing = false;
            getLog().d("AbstrackPosLink End:isProcessing=" + isProcessing);
            afterProcessTrans();
            getLog().v("ProcessTrans End...");
        }

        return m_transResult;
    }

    /**
     * set CommSetting
     *
     * @param _commsetting - parameter1:CommSetting info
     */
    public boolean SetCommSetting(CommSetting _commsetting) {
        this.commsetting = _commsetting;
        POSLinkCommSettingListenerManager.handle(_commsetting);
        return true;
    }

    public void SetLogSetting(SubLogSetting logSetting) {
        this.logSetting = logSetting;
    }

    protected boolean filterResponse(String command) {
        if (command.equals("P00")) {
            proxy = proxyFactory.create(commsetting);

            if (proxy != null) {
                m_sResponse = proxy.proxyProcess(m_sResponse);
                if (m_sResponse.equals("HOST_CONNECT_ERROR") || m_sResponse.equals("POS_CONNECT_ERROR")) {
                    m_transResult.Code = ProcessTransResultCode.ERROR;
                    m_transResult.Msg = "POSLINK PROXY ERROR: PROXY " + m_sResponse;
                    return false;
                } else {
                    // strip two characters from each end of the proxied response
                    m_sResponse = m_sResponse.substring(2, m_sResponse.length() - 2);
                }
            }
        }

        return true;
    }

    // query protocol type from host
    public boolean getProtocolType() {
        if (currentProcess != null && ManageRequest != null && (ManageRequest.TransType == 43 || ManageRequest.TransType == 9)) {
            if (ProtocolSupport.isSupported() && ProtocolSupport.isEnabled()) {
                ArrayList<String> handshake = new ArrayList<>();
                ProtocolHandshake.buildHandshake(handshake);

                currentProcess.setRequestList(handshake);
                currentProcess.initTimer(timer, timeoutMs);

                try {
                    ProcessTransResult res = currentProcess.process();
                    String resp = currentProcess.getResponse();

                    if (res.Code == ProcessTransResultCode.OK && resp.length() > 0) {
                        protocolInfo = ProtocolParser.parseProtocol(resp);
                        try {
                            currentProcess.close();
                        } catch (IOException e) {
                            Log.exceptionLog(e);
                        }
                        currentProcess = processFactory.create(commsetting.getType(), commsetting, protocolInfo.protocolType, getLog());
                        currentProcess.setProtocolType(protocolInfo);
                        currentProcess.setLastPackageRecvTimeout(ManageRequest.TimeOut);
                    } else if ("POSLINK TRANSACTION ERROR: RECEIVED EOT RATHER THAN RESPONSE".equals(res.Msg)) {
                        return true;
                    } else {
                        protocolInfo = null;
                        m_transResult.Msg = res.Msg;
                        m_transResult.Code = res.Code;
                        return false;
                    }
                } catch (Exception e) {
                    Log.exceptionLog(e);
                    m_transResult.Msg = "PROCESS ERROR";
                    return false;
                }
            }
        }
        return true;
    }

    public String getServerIP(String strUrl) {
        try {
            serverAddress = InetAddress.getByName(strUrl);
        } catch (UnknownHostException e) {
            Log.exceptionLog(e);
            return "";
        }
        return serverAddress.getHostAddress();
    }

    public void setReportStatusListener(ReportStatusListener reportStatusListener) {
        this.reportStatusListener = reportStatusListener;
    }

    protected abstract void beforeProcessTrans();

    protected abstract void afterProcessTrans();

    // Unpack the raw response according to the type of the request that was sent
    protected void unpackTrans() {
        String[] temp;
        if (m_sResponse.length() < 3) {
            m_transResult.Msg = "UNPACK DATA LEN <3";
            getLog().e(m_transResult.Msg);
            return;
        }

        if (filterResponse(m_sResponse.substring(0, 3))) {
            if (m_sResponse.contains("\u0003")) {
                final String body = m_sResponse.substring(0, m_sResponse.lastIndexOf("\u0003"));
                temp = body.split("\u001c", -1);
            } else {
                temp = m_sResponse.split("\u001c", -1);
            }
            int nCommandTxtCode = 0;
            String strCommandTxtCode = temp[0]; //Parse CommandTxt Code
            String strCommandTxt = "";
            if (strCommandTxtCode.length() < 3) {
                if (m_ProcessType != ProcessType.MULTIPLE) {
                    m_transResult.Code = ProcessTransResultCode.ERROR;
                    m_transResult.Msg = "POSLINK UNPACK ERROR";
                    getLog().e(m_transResult.Msg);
                    return;
                }
            } else {
                strCommandTxt = strCommandTxtCode.substring(1, 3);
                try {
                    nCommandTxtCode = Integer.parseInt(strCommandTxt);
                } catch (NumberFormatException e) {
                    Log.exceptionLog(e);
                    this.PaymentResponse = null;
                    m_transResult.Code = ProcessTransResultCode.ERROR;
                    m_transResult.Msg = "POSLINK UNPACK ERROR";
                    getLog().e(m_transResult.Msg);
                    return;
                }
            }
            if (m_ProcessType == ProcessType.PAYMENT) {
                int nResult = 0;
                PaymentResponseUnpacker paymentResponseUnpacker = new PaymentResponseUnpacker();
                if (null == this.PaymentRequest) {
                    this.PaymentResponse = null;
                    m_transResult.Code = ProcessTransResultCode.ERROR;
                    m_transResult.Msg = "INVALID REQUEST";
                    getLog().e(m_transResult.Msg);
                    return;
                }
                this.PaymentResponse = new PaymentResponse();
                nResult = paymentResponseUnpacker.unpack(nCommandTxtCode, temp, this.PaymentResponse, this.PaymentRequest.TenderType);
                if (nResult < 0) {
                    this.PaymentResponse = null;
                    m_transResult.Code = ProcessTransResultCode.ERROR;
                    m_transResult.Msg = "POSLINK UNPACK ERROR";
                    getLog().e("unpack PaymentResponse Error =" + nResult);
                    return;
                }
                try {
                    String strTransType = "TransType(NULL)";
                    String strEdcType = "TenderType(NULL)";
                    if (PaymentRequest.TransType >= 0 && PaymentRequest.TransType < POSLinkCommon.paymentTransTypes.length) {
                        strTransType = POSLinkCommon.paymentTransTypes[PaymentRequest.TransType];
                    }
                    if (PaymentRequest.TenderType >= 0 && PaymentRequest.TenderType < POSLinkCommon.tenderTypeNames.length) {
                        strEdcType = POSLinkCommon.tenderTypeNames[PaymentRequest.TenderType];
                    }
                    if (PaymentResponse.ResultCode.compareTo("000000") == 0) {
                        getLog().v("Payment_" + strEdcType + "_" + strTransType + " Success!");
                    } else {
                        getLog().e("Payment_" + strEdcType + "_" + strTransType + " Fail!,ResultTxt =" + PaymentResponse.ResultTxt);
                    }
                } catch (Exception e) {
                    Log.exceptionLog(e);
                }
            } else if (m_ProcessType == ProcessType.MANAGE) {
                int nResult = 0;
                ManageUnpacker manageUnpacker = new ManageUnpacker();
                ManageResponse = new ManageResponse();
                nResult = manageUnpacker.unpackManage(nCommandTxtCode, temp, ManageResponse, appDataFolder, ManageRequest.SigSavePath);
                if (nResult < 0) {
                    m_transResult.Code = ProcessTransResultCode.ERROR;
                    m_transResult.Msg = "POSLINK UNPACK ERROR";
                    ManageResponse = null;
                    getLog().e("unpack ManageResponse Error =" + nResult);
                    return;
                }
                try {
                    String strTransType = "TransType(NULL)";
                    String strEdcType = "EDCType(NULL)";
                    if (ManageRequest.TransType >= 1 && ManageRequest.TransType <= POSLinkCommon.manageTransTypes.length) {
                        strTransType = POSLinkCommon.manageTransTypes[ManageRequest.TransType - 1];
                    }
                    if (ManageRequest.EDCType >= 0 && ManageRequest.EDCType < POSLinkCommon.edcTypes.length) {
                        strEdcType = POSLinkCommon.edcTypes[ManageRequest.EDCType];
                    }
                    if (ManageResponse.ResultCode.compareTo("000000") == 0) {
                        getLog().v("Manage_" + strTransType + "_" + strEdcType + " Success!");
                    } else {
                        getLog().e("Manage_" + strTransType + "_" + strEdcType + " Fail!,ResultTxt =" + ManageResponse.ResultTxt);
                    }
                } catch (Exception e) {
                    Log.exceptionLog(e);
                }
            } else if (m_ProcessType == ProcessType.BATCH) {
                int nResult = 0;
                BatchUnpacker batchUnpacker = new BatchUnpacker();
                this.BatchResponse = new BatchResponse();
                nResult = batchUnpacker.unpackBatch(nCommandTxtCode, temp, this.BatchResponse);
                if (nResult < 0) {
                    this.BatchResponse = null;
                    m_transResult.Code = ProcessTransResultCode.ERROR;
                    m_transResult.Msg = "POSLINK UNPACK ERROR";
                    getLog().e("unpack BatchResponse Error =" + nResult);
                    return;
                }
                try {
                    String strTransType = "TransType(NULL)";
                    String strEdcType = "EDCType(NULL)";
                    if (BatchRequest.TransType >= 1 && BatchRequest.TransType <= POSLinkCommon.batchTransTypes.length) {
                        strTransType = POSLinkCommon.batchTransTypes[BatchRequest.TransType - 1];
                    }

                    if (this.BatchRequest.EDCType >= 0 && this.BatchRequest.EDCType < POSLinkCommon.edcTypes.length) {
                        strEdcType = POSLinkCommon.edcTypes[this.BatchRequest.EDCType];
                    }
                    if (this.BatchResponse.ResultCode.compareTo("000000") == 0) {
                        getLog().v("Batch_" + strTransType + "_" + strEdcType + " Success!");
                    } else {
                        getLog().e("Batch_" + strTransType + "_" + strEdcType + " Fail!,ResultTxt =" + this.BatchResponse.ResultTxt);
                    }
                } catch (Exception e) {
                    Log.exceptionLog(e);
                }
            } else if (m_ProcessType == ProcessType.REPORT) {
                int nResult = 0;
                ReportUnpacker reportUnpacker = new ReportUnpacker();
                if (this.ReportRequest == null) {
                    m_transResult.Msg = "INVALID REQUEST";
                    m_transResult.Code = ProcessTransResultCode.ERROR;
                    this.ReportResponse = null;
                    getLog().e("Invalid ptr of REPORT REQUEST");
                    return;
                }
                this.ReportResponse = new ReportResponse();
                nResult = reportUnpacker.unpackReport(nCommandTxtCode, temp, this.ReportResponse, this.ReportRequest.EDCType);
                if (nResult < 0) {
                    this.ReportResponse = null;
                    m_transResult.Code = ProcessTransResultCode.ERROR;
                    m_transResult.Msg = "POSLINK UNPACK ERROR";
                    getLog().e("unpack ReportResponse Error =" + nResult);
                    return;
                }
                try {
                    String strTransType = "TransType(NULL)";
                    String strEdcType = "EDCType(NULL)";
                    String strCardType = "CardType(NULL)";
                    String strPaymentType = "PaymentType(NULL)";
                    if (ReportRequest.TransType >= 1 && ReportRequest.TransType <= POSLinkCommon.reportTransTypes.length) {
                        strTransType = POSLinkCommon.reportTransTypes[ReportRequest.TransType - 1];
                    }
                    if (ReportRequest.EDCType >= 0 && ReportRequest.EDCType < POSLinkCommon.edcTypes.length) {
                        strEdcType = POSLinkCommon.edcTypes[ReportRequest.EDCType];
                    }
                    if (ReportRequest.CardType >= 1 && ReportRequest.CardType <= POSLinkCommon.cardTypeNames.length) {
                        strCardType = POSLinkCommon.cardTypeNames[ReportRequest.CardType - 1];
                    }
                    if (ReportRequest.PaymentType >= 1 && ReportRequest.PaymentType < POSLinkCommon.paymentTransTypes.length) {
                        strPaymentType = POSLinkCommon.paymentTransTypes[ReportRequest.PaymentType];
                    }
                    if (this.ReportResponse.ResultCode.compareTo("000000") == 0) {
                        getLog().v("Report_" + strTransType + "_" + strEdcType + "_" + strCardType + "_" + strPaymentType + " Success!");
                    } else {
                        getLog().e("Report_" + strTransType + "_" + strEdcType + "_" + strCardType + "_" + strPaymentType + " Fail!,ResultTxt =" + this.ReportResponse.ResultTxt);
                    }
                } catch (Exception e) {
                    Log.exceptionLog(e);
                }
            } else if (m_ProcessType == ProcessType.CUSTOMIZE_FORM) {
                int nResult = 0;
                CustomFormUnpacker customFormUnpacker = new CustomFormUnpacker();
                if (this.CustomFormRequest == null) {
                    m_transResult.Msg = "INVALID REQUEST";
                    m_transResult.Code = ProcessTransResultCode.ERROR;
                    this.CustomFormResponse = null;
                    getLog().v("Invalid CustomFormRequest");
                    return;
                }
                this.CustomFormResponse = new CustomFormResponse();
                nResult = customFormUnpacker.unpackCustomForm(strCommandTxtCode, temp, this.CustomFormResponse);
                if (nResult < 0) {
                    this.CustomFormResponse = null;
                    m_transResult.Code = ProcessTransResultCode.ERROR;
                    m_transResult.Msg = "POSLINK UNPACK ERROR";
                    getLog().v("unpack CustomFormManage Error =" + nResult);
                    return;
                }
                if ("000000".equals(this.CustomFormResponse.ResultCode)) {
                    getLog().v("CustomFormManage Success");
                } else {
                    getLog().v("CustomFormManage Fail, ResultTxt=" + this.CustomFormResponse.ResultTxt);
                }
            } else if (m_ProcessType == ProcessType.MULTIPLE) {
                int nResult = 0;
                MultipleCommandsParser multipleCommandsParser = new MultipleCommandsParser();
                if (this.MultipleCommandsRequest == null) {
                    m_transResult.Msg = "INVALID REQUEST";
                    m_transResult.Code = ProcessTransResultCode.ERROR;
                    this.MultipleCommandsResponse = null;
                    getLog().v("Invalid MultipleCommandsRequest");
                    return;
                }
                MultipleCommandsResponse = new MultipleCommandsResponse();
                nResult = multipleCommandsParser.parseResponses(temp, MultipleCommandsResponse, MultipleCommandsRequest, appDataFolder, getLog());
                if (nResult < 0) {
                    this.MultipleCommandsResponse = null;
                    m_transResult.Code = ProcessTransResultCode.ERROR;
                    m_transResult.Msg = "POSLINK UNPACK ERROR";
                    getLog().v("unpack MultipleCommands Error =" + nResult);
                    return;
                }
                if ("000000".equals(MultipleCommandsResponse.ResultCode)) {
                    getLog().v("MultipleCommands Success");
                } else {
                    getLog().v("MultipleCommands Fail, ResultCode=" + MultipleCommandsResponse.ResultCode);
                }
            } else if (m_ProcessType == ProcessType.PAYLOAD) {
                int nResult; //Parse Payload Data
                PayloadUnpacker payloadUnpacker = new PayloadUnpacker();
                PayloadResponse = new PayloadResponse();
                nResult = payloadUnpacker.unpackPayload(nCommandTxtCode, temp, PayloadResponse);
                if (nResult < 0) {
                    this.PayloadResponse = null;
                    m_transResult.Code = ProcessTransResultCode.ERROR;
                    m_transResult.Msg = "POSLINK UNPACK ERROR";
                    getLog().e("unpack PayloadResponse Error =" + nResult);
                    return;
                }
                try {
                    if (PayloadResponse.ResultCode.compareTo("000000") == 0) {
                        getLog().v("Payload Success!");
                    } else {
                        getLog().e("Batch Fail!,ResultTxt =" + PayloadResponse.ResultTxt);
                    }
                } catch (Exception e) {
                    Log.exceptionLog(e);
                }
            } else {
                //Invalid processtype
                m_transResult.Code = ProcessTransResultCode.ERROR;
                m_transResult.Msg = "INVALID PROCESS TYPE";
                getLog().e(m_transResult.Msg);
                return;
            }
            m_transResult.Code = ProcessTransResultCode.OK;
            m_transResult.Msg = "SUCC";
        }
    }

    // unpack json response
    private void unpackJsonResponse() {
        if (m_sResponse.length() == 0) {
            m_transResult.Msg = "POSLINK UNPACK ERROR";
            getLog().e(m_transResult.Msg);
            return;
        }

        try {
            CommResponseJsonEntity jsonEntity = GsonFactory.getGson().fromJson(m_sResponse, CommResponseJsonEntity.class);
            // loop every command
            for (CommResponseJsonEntity.Response response : jsonEntity.getResponse()) {
                CommResponseJsonEntity.Properties properties = response.getProperties();
                String command = response.getCommand();
                // only UploadResourceFile responses are handled
                if (!"UploadResourceFile".equals(command)) {
                    m_transResult.Code = ProcessTransResultCode.ERROR;
                    m_transResult.Msg = "POSLINK UNPACK ERROR";
                    getLog().e(m_transResult.Msg);
                    return;
                }
                String responseCode = properties.getResponseCode();
                String responseMsg = properties.getResponseMessage();

                ManageResponse = new ManageResponse();
                ManageResponse.ResultCode = responseCode;
                ManageResponse.ResultTxt = responseMsg;

                if (responseCode.compareTo("000000") == 0) {
                    getLog().v("Manage_" + command + "_EDCType(NULL)" + " Success!");
                } else {
                    getLog().e("Manage_" + command + "_EDCType(NULL)" + " Fail!,ResultTxt =" + ManageResponse.ResultTxt);
                }

                m_transResult.Code = ProcessTransResultCode.OK;
                m_transResult.Msg = responseMsg;
            }
        } catch (Exception e) {
            Log.exceptionLog(e);
            m_transResult.Msg = "POSLINK UNPACK ERROR";
            getLog().e(m_transResult.Msg);
        }
    }

    private int packRequest() {
        int result;
        if (null != PaymentRequest) {
            ArrayList<String> arrayList = new ArrayList<>();
            result = PaymentPacker.buildMessages(PaymentRequest, arrayList);
            requestList = arrayList;
            m_ProcessType = ProcessType.PAYMENT;
            if (result < 0) {
                String error = POSLinkCommon.errorMessages.get(result);
                getLog().e("Pack PaymentRequest error =" + error);
            }
        } else if (null != ManageRequest) {
            ArrayList<String> arrayList = new ArrayList<>();
            if (protocolInfo != null && protocolInfo.protocolType == ProtocolType.PROTOCOL_TYPE_PJ) {
                result = ManageMessagePacker.packManageChunks(ManageRequest, arrayList, protocolInfo);
            } else {
                result = ManageMessagePacker.packManage(ManageRequest, arrayList);
            }
            if (result == -996) {
                m_transResult.Msg = "READ ERROR";
            }
            requestList = arrayList;
            m_ProcessType = ProcessType.MANAGE;
            if (result < 0) {
                String error = POSLinkCommon.errorMessages.get(result);
                getLog().e("Pack ManageRequest error =" + error);
            }
        } else if (null != BatchRequest) {
            ArrayList<String> arrayList = new ArrayList<>();
            result = BatchPacker.packBatch(BatchRequest, arrayList);
            requestList = arrayList;
            m_ProcessType = ProcessType.BATCH;
            if (result < 0) {
                String error = POSLinkCommon.errorMessages.get(result);
                getLog().e("Pack BatchRequest error =" + error);
            }
        } else if (null != ReportRequest) {
            ArrayList<String> arrayList = new ArrayList<>();
            result = ReportPacker.packReport(ReportRequest, arrayList);
            requestList = arrayList;
            m_ProcessType = ProcessType.REPORT;
            if (result < 0) {
                String error = POSLinkCommon.errorMessages.get(result);
                getLog().e("Pack ReportRequest error =" + error);
            }
        } else if (null != CustomFormRequest) {
            ArrayList<String> arrayList = new ArrayList<>();
            result = CustomFormPacker.packCustomForm(CustomFormRequest, arrayList);
            requestList = arrayList;
            m_ProcessType = ProcessType.CUSTOMIZE_FORM;
            if (result < 0) {
                String error = POSLinkCommon.errorMessages.get(result);
                getLog().e("Pack customizeFormRequest error =" + error);
            }
        } else if (null != MultipleCommandsRequest) {
            ArrayList<String> arrayList = new ArrayList<>();
            result = MultipleCommandsPacker.packMultipleCommands(MultipleCommandsRequest, arrayList, getLog());
            requestList = arrayList;
            m_ProcessType = ProcessType.MULTIPLE;
            if (result < 0) {
                String error = POSLinkCommon.errorMessages.get(result);
                getLog().e("Pack customizeFormRequest error =" + error);
            }
        } else if (null != PayloadRequest) {
            ArrayList<String> arrayList = new ArrayList<>();
            result = PayloadPacker.packPayload(PayloadRequest, arrayList);
            requestList = arrayList;
            m_ProcessType = ProcessType.PAYLOAD;
            if (result < 0) {
                String error = POSLinkCommon.errorMessages.get(result);
                getLog().e("Pack PayloadRequest error =" + error);
            }
        } else {
            result = -1002;
            m_ProcessType = ProcessType.UNKNOWN;
            m_transResult.Msg = "REQUESTNOTSET ERROR";
            getLog().e(m_transResult.Msg);
        }
        return result;
    }

    enum ProcessType {
        UNKNOWN,
        PAYMENT,
        MANAGE,
        REPORT,
        BATCH,
        CUSTOMIZE_FORM,
        MULTIPLE,
        PAYLOAD
    }

    public UploadResult uploadLog(String[] fileType) {
        UploadResult result = new UploadResult();
        ProcessTransResult transResult = ProcessTrans(LogUploader.buildUploadRequest());
        if (transResult.Code != ProcessTransResultCode.OK) {
            getLog().e(m_transResult.Msg);
        } else {
            String res = transResult.Response;
            int index = res.indexOf("\u0003");
            String body = index < 0 ? res : res.substring(0, index);
            String[] temp = body.split("\u001c");
            String responseCode = temp[3];
            String responseMsg = temp[4];
            if (!"000000".equals(responseCode)) {
                getLog().e(responseMsg);
            } else {
                String uploadStatus = temp[5];
                String errorCode = temp[6];
                getLog().v("Terminal Upload Status: " + errorCode);
                result.terminalUploadErrorCode = errorCode;
                if (!NumberParser.isNumeric(uploadStatus)) {
                    int code = LogUploader.applyUploadStatus(uploadStatus, fileType, result);
                    getLog().v("POSLink Upload Status: " + code);
                    result.posLinkUploadErrorCode = String.valueOf(code);
                    if (code == 0 && "0".equals(errorCode)) {
                        result.isSuccessful = true;
                    }
                }
            }
        }
        return result;
    }

    private LogStaticWrapper.ILog getLog() {
        return logSetting != null ? LogStaticWrapper.getLog(logSetting) : LogStaticWrapper.getLog();
    }

    public ProcessTransResult ProcessTrans(String request) {
        List<String> list = new ArrayList<>();
        list.add(request);
        return ProcessTrans(list);
    }

    public interface ReportStatusListener {
        void onReportStatus(int status);
    }

    // Sends the given raw requests in one session and keeps the raw responses.
    public ProcessTransResult ProcessTrans(List<String> request) {
        getLog().v("ProcessTrans Start...");

        if (POSListenerLauncher.getInstance().isProxyProcessing()) {
            m_transResult.Code = ProcessTransResultCode.ERROR;
            m_transResult.Msg = "POSLINK PROXY ERROR: POS BUSYING, PLEASE WAIT";
            getLog().v(m_transResult.Msg);
            getLog().v("ProcessTrans End...");
            return m_transResult;
        }

        try {
            beforeProcessTrans();
            isProcessing = true;
            timer = new MTimer();

            // Clear var before process a new request
            resetTransResult();
            resetResponses();
            placeholder();

            // Check Comm Settings
            if (commsetting == null) {
                m_transResult.Msg = "NO COMM SETTING";
                getLog().e(m_transResult.Msg);
                return m_transResult;
            }
            String timeOut = commsetting.getTimeOut();
            try {
                timeoutMs = Integer.parseInt(timeOut);
            } catch (NumberFormatException e) {
                Log.exceptionLog(e);
                timeoutMs = -1;
            }
            getLog().v("SDK VERSION:V1.11.00_20220426; Timeout:" + timeoutMs);

            String type = commsetting.getType();
            currentCom = type;

            requestList.addAll(request);

            // Create process instance
            currentProcess = processFactory.create(type, commsetting, getLog());

            // Without the supported comm type, it's impossible to continue
            if (currentProcess == null) {
                m_transResult.Msg = "POSLINK COMMSETTING ERROR: COMM TYPE INVALID";
                getLog().e(m_transResult.Msg);
                return m_transResult;
            }

            // Set report status listener
            currentProcess.setReportedStatusListener(new ReportStatusListener() {
                @Override
                public void onReportStatus(int status) {
                    if (reportStatusListener != null)
                        reportStatusListener.onReportStatus(status);
                }
            });

            // Run process to get result
            currentProcess.setTransResult(m_transResult);
            currentProcess.setRequestList(requestList);
            currentProcess.initTimer(timer, timeoutMs);

            if (currentProcess instanceof ProcessWithCable) {
                proxy = proxyFactory.create(commsetting);
                ((ProcessWithCable) currentProcess).setProxy(proxy);
            }

            if (isCancel) {
                currentProcess.CancelTrans();
            }
            try {
                m_transResult = currentProcess.process();
                m_transResult = currentProcess.getTransResult();
                isCancel = false;
            } catch (Exception e) {
                e.printStackTrace();
                Log.exceptionLog(e);
                m_transResult.Msg = "PROCESS ERROR";
                getLog().v(m_transResult.Msg);
            }

            if (currentProcess.getResponses().size() >= 1)
                m_sResponse = currentProcess.getResponses().get(0);

            if (m_sResponse.length() > 0) {
                m_transResult.Response = m_sResponse;
                m_transResult.Responses = currentProcess.getResponses();
                if ("SUCC".equals(m_transResult.Msg)) {
                    // Mark OK only when the process layer reported SUCC
                    m_transResult.Code = ProcessTransResultCode.OK;
                }
            }

            currentCom = "";


        } finally {
            if (currentProcess != null) {
                currentProcess.purgeAndCancel(timer);
                try {
                    currentProcess.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.exceptionLog(e);
                }
            }
            isProcessing = false;
            getLog().d("AbstrackPosLink End:isProcessing=" + isProcessing);
            afterProcessTrans();
            getLog().v("ProcessTrans End...");
        }

        return m_transResult;
    }
}
