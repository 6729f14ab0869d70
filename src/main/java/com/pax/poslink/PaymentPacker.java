package com.pax.poslink;

import com.pax.poslink.internal.MapBuilder;
import com.pax.poslink.internal.model.ExtDataName;
import com.pax.poslink.internal.util.NumberParser;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

class PaymentPacker {
    private static final Map<String, String> wireNames = MapBuilder.create()
        .put("TableNum", "TABLE")
        .put("GuestNum", "GUEST")
        .put("SignatureCapture", "SIGN")
        .put("TicketNum", "TICKET")
        .put("HRefNum", "HREF")
        .put("TipRequest", "TIPREQ")
        .put("SignUploadFlag", "SIGNUPLOAD")
        .put("ReportStatus", "REPORTSTATUS")
        .put("Token", "TOKEN")
        .put("TokenRequest", "TOKENREQUEST")
        .put("CardType", "CARDTYPE")
        .put("CardTypeBitmap", "CARDTYPEBITMAP")
        .put("PassthruData", "PASSTHRUDATA")
        .put("Odometer", "ODOMETER")
        .put("VehicleNo", "VEHICLENO")
        .put("JobNo", "JOBNO")
        .put("DriverID", "DRIVERID")
        .put("EmployeeNo", "EMPLOYEENO")
        .put("LicenseNo", "LICENSENO")
        .put("JobID", "JOBID")
        .put("DepartmentNo", "DEPARTMENTNO")
        .put("CustomerData", "CUSTOMERDATA")
        .put("UserID", "USERID")
        .put("VehicleID", "VEHICLEID")
        .put("ReturnReason", "RETURNREASON")
        .put("OrigTransDate", "ORIGTRANSDATE")
        .put("OrigPAN", "ORIGPAN")
        .put("OrigExpiryDate", "ORIGEXPIRYDATE")
        .put("OrigTransTime", "ORIGTRANSTIME")
        .put("DisProgPrompts", "DISPROGPROMPTS")
        .put("GatewayID", "GATEWAYID")
        .put("EntryModeBitmap", "ENTRYMODEBITMAP")
        .put("GetSign", "GETSIGN")
        .put("ReceiptPrint", "RECEIPTPRINT")
        .put("CPMode", "CPMODE")
        .put("Track1Data", "TRACK1DATA")
        .put("Track2Data", "TRACK2DATA")
        .put("Track3Data", "TRACK3DATA")
        .put("DebitNetwork", "DEBITNETWORK")
        .put("MM_ID", "MM_ID")
        .put("MM_Name", "MM_NAME")
        .put("FleetPromptCode", "FLEETPROMPTCODE")
        .put("CustomerEnrollmentCode", "CUSTOMERENROLLMENTCODE")
        .put("StationNo", "STATIONNO")
        .put("OrigSettlementDate", "ORIGSETTLEMENTDATE")
        .put("OrigTransType", "ORIGTRANSTYPE")
        .put("CustomizeData1", "CUSTOMIZEDATA1")
        .put("CustomizeData2", "CUSTOMIZEDATA2")
        .put("CustomizeData3", "CUSTOMIZEDATA3")
        .put("ForceFSA", "FORCEFSA")
        .put("AddlRspDataRequest", "ADDLRSPDATAREQUEST")
        .put("UserLanguage", "USERLANGUAGE")
        .put("ForceCC", "FORCECC")
        .put("GlobalUID", "GLOBALUID")
        .put("OrigAmount", "ORIGAMOUNT")
        .put("OrigBatchNum", "ORIGBATCHNUM")
        .put("OrigTransID", "ORIGTRANSID")
        .build();

    static int buildMessages(PaymentRequest request, ArrayList<String> messages) {
        int resultCode;
        ArrayList<String> paymentMessage = new ArrayList<>();
        if ((resultCode = buildPaymentMessage(request, paymentMessage)) < 0) {
            return resultCode;
        } else {
            // Frame each message as STX + data + ETX + LRC
            for(int i = 0; i < paymentMessage.size(); ++i) {
                String transData = paymentMessage.get(i);
                transData = transData + "\u0003";
                char lrc = POSLinkCommon.lrc(transData);
                transData = "\u0002" + transData + lrc;
                messages.add(transData);
            }

            return 0;
        }
    }

    private static int buildPaymentMessage(PaymentRequest request, ArrayList<String> messageList) {
        int resultCode = 0;
        int tenderType = request.TenderType;
        if (tenderType == -1) {
            LogStaticWrapper.getLog().e("packPayment,tender type not set");
            resultCode = -1001;
            return resultCode;
        } else {
            String tenderCode = getTenderCode(tenderType);
            if (tenderCode.length() == 0) {
                LogStaticWrapper.getLog().e("packPayment,tender type error");
                resultCode = -1003;
                return resultCode;
            } else {
                String message = tenderCode + "\u001c";
                message = message + "1.60";
                message = message + "\u001c";
                int transType = request.TransType;
                if (transType == -1) {
                    LogStaticWrapper.getLog().e("packPayment,trans type not set");
                    resultCode = -1000;
                    return resultCode;
                } else {
                    String payType = POSLinkCommon.getPayType(transType);
                    if (payType.length() == 0) {
                        LogStaticWrapper.getLog().e("packPayment,trans type error");
                        resultCode = -1004;
                        return resultCode;
                    } else {
                        message = message + payType;
                        message = message + "\u001c";
                        try {
                            KillNullUtil.killNull(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        message = message + buildTransactionBody(tenderCode, request);
                        messageList.add(message);
                        return resultCode;
                    }
                }
            }
        }
    }

    public static String buildExtData(PaymentRequest request) {
        StringBuilder extData = new StringBuilder("");
        StringBuilder token = new StringBuilder();
        StringBuilder cardType = new StringBuilder();
        StringBuilder hRef = new StringBuilder();
        extData.append(buildFromAnnotations(request.Restaurant));
        extData.append(buildFromAnnotations(request.HostGateWay));
        extData.append(buildFromAnnotations(request.TransactionBehavior));
        extData.append(buildFromAnnotations(request.Original));
        extData.append(buildFromAnnotations(request.FleetCard));
        extData.append(buildFromAnnotations(request.MultiMerchant));
        Iterator<String> nameIterator = wireNames.keySet().iterator();

        while (nameIterator.hasNext()) {
            String name = nameIterator.next();
            String value = POSLinkCommon.readFromExt(request.ExtData, name);
            if (!value.isEmpty()) {
                String wireName = wireNames.get(name);
                // Skip keys already set through the annotated request fields
                if (!Pattern.matches(".*\u001f" + wireName + "=.*", extData) && !Pattern.matches("^" + wireName + "=.*", extData)) {
                    if ("Token".equals(name)) {
                        token.append(wireName).append("=").append(value);
                        token.append("\u001f");
                    } else if ("CardType".equals(name)) {
                        cardType.append(wireName).append("=").append(value);
                        cardType.append("\u001f");
                    } else if ("HRefNum".equals(name)) {
                        hRef.append(wireName).append("=").append(value);
                        hRef.append("\u001f");
                    } else if ("OrigTransType".equals(name)) {
                        String payType = POSLinkCommon.getPayType(NumberParser.parseInt(value));
                        extData.append(wireName).append("=").append(payType);
                        extData.append("\u001f");
                    } else {
                        extData.append(wireName).append("=").append(value);
                        extData.append("\u001f");
                    }
                }
            }
        }

        extData.insert(0, hRef.toString());
        extData = extData.append(token.toString()).append(cardType.toString());
        extData = new StringBuilder(trimTrailingSeparators(extData.toString()));
        return extData.toString();
    }

    private static String buildAmounts(PaymentRequest request) {
        String amounts = "";
        amounts = amounts + request.Amount;
        amounts = amounts + "\u001f";
        amounts = amounts + request.TipAmt;
        amounts = amounts + "\u001f";
        amounts = amounts + request.CashBackAmt;
        amounts = amounts + "\u001f";
        amounts = amounts + request.SurchargeAmt;
        amounts = amounts + "\u001f";
        amounts = amounts + request.TaxAmt;
        amounts = amounts + "\u001f";
        amounts = amounts + request.FuelAmt;
        amounts = amounts + "\u001f";
        amounts = amounts + request.ServiceFee;
        amounts = trimTrailingSeparators(amounts);
        return amounts;
    }

    private static String buildAutoRental(PaymentRequest request) {
        String autoRental = "";
        PaymentRequest.AutoRentalInfo autoRentalInfo = request.AutoRentalInfo;

        try {
            KillNullUtil.killNull(autoRentalInfo);
            autoRental = autoRental + autoRentalInfo.AgreementNumber;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.DailyRate;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.RentalDuration;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.InsuranceAmount;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.AllocatedMiles;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.MileRate;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.Name;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.DriverLicenseNumber;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.RentalProgramType;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.PickupLocationName;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.PickupCity;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.PickupState;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.PickupCountryCode;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.PickupDatetime;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.ReturnLocation;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.ReturnCity;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.ReturnState;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.ReturnCountryCode;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.ReturnDatetime;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.TotalMiles;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.CustomerTaxID;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.VehicleClassID;
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + buildExtraCharges(autoRentalInfo.ExtraChargeItems);
            autoRental = autoRental + "\u001f";
            autoRental = autoRental + autoRentalInfo.ExtraChargesAmount;
            autoRental = trimTrailingSeparators(autoRental);
        } catch (Exception e) {
            e.printStackTrace();
            autoRental = "";
        }

        return autoRental;
    }

    private static String buildAddress(PaymentRequest request) {
        String address = "";
        address = address + request.Zip;
        address = address + "\u001f";
        address = address + request.Street;
        address = address + "\u001f";
        address = address + request.Street2;
        address = trimTrailingSeparators(address);
        return address;
    }

    private static String buildClerkShift(PaymentRequest request) {
        String clerkShift = "";
        clerkShift = clerkShift + request.ClerkID;
        clerkShift = clerkShift + "\u001f";
        clerkShift = clerkShift + POSLinkCommon.readFromExt(request.ExtData, "ShiftID");
        clerkShift = trimTrailingSeparators(clerkShift);
        return clerkShift;
    }

    private static String buildCheckInfo(PaymentRequest request) {
        String checkInfo = "";
        checkInfo = checkInfo + POSLinkCommon.readFromExt(request.ExtData, "CheckSaleType");
        checkInfo = checkInfo + "\u001f";
        checkInfo = checkInfo + POSLinkCommon.readFromExt(request.ExtData, "CheckRoutingNum");
        checkInfo = checkInfo + "\u001f";
        checkInfo = checkInfo + POSLinkCommon.readFromExt(request.ExtData, "Account");
        checkInfo = checkInfo + "\u001f";
        checkInfo = checkInfo + POSLinkCommon.readFromExt(request.ExtData, "CheckNum");
        checkInfo = checkInfo + "\u001f";
        checkInfo = checkInfo + POSLinkCommon.readFromExt(request.ExtData, "CheckType");
        checkInfo = checkInfo + "\u001f";
        checkInfo = checkInfo + POSLinkCommon.readFromExt(request.ExtData, "CheckIDType");
        checkInfo = checkInfo + "\u001f";
        checkInfo = checkInfo + POSLinkCommon.readFromExt(request.ExtData, "CheckIDValue");
        checkInfo = checkInfo + "\u001f";
        checkInfo = checkInfo + POSLinkCommon.readFromExt(request.ExtData, "Birth");
        checkInfo = checkInfo + "\u001f";
        checkInfo = checkInfo + POSLinkCommon.readFromExt(request.ExtData, "PhoneNum");
        checkInfo = checkInfo + "\u001f";
        checkInfo = checkInfo + request.Zip;
        checkInfo = trimTrailingSeparators(checkInfo);
        return checkInfo;
    }

    private static String buildCommercialCard(PaymentRequest request) {
        String commercialCard = "";
        commercialCard = commercialCard + (NumberParser.isEmpty(request.PONum) ? request.CommercialCard.PONumber : request.PONum);
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + (NumberParser.isEmpty(request.CommercialCard.CustomerCode) ? POSLinkCommon.readFromExt(request.ExtData, "CustomerCode") : request.CommercialCard.CustomerCode);
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + (NumberParser.isEmpty(request.CommercialCard.TaxExempt) ? POSLinkCommon.readFromExt(request.ExtData, "TaxExempt") : request.CommercialCard.TaxExempt);
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + (NumberParser.isEmpty(request.CommercialCard.TaxExemptID) ? POSLinkCommon.readFromExt(request.ExtData, "TaxExemptID") : request.CommercialCard.TaxExemptID);
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + (NumberParser.isEmpty(request.CommercialCard.MerchantTaxID) ? POSLinkCommon.readFromExt(request.ExtData, "MerchantTaxID") : request.CommercialCard.MerchantTaxID);
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + (NumberParser.isEmpty(request.CommercialCard.DestinationZipCode) ? POSLinkCommon.readFromExt(request.ExtData, "DestinationZipCode") : request.CommercialCard.DestinationZipCode);
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + (NumberParser.isEmpty(request.CommercialCard.ProductDescription) ? POSLinkCommon.readFromExt(request.ExtData, "ProductDescription") : request.CommercialCard.ProductDescription);
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + request.CommercialCard.ShipFromZipCode;
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + request.CommercialCard.DestinationCountryCode;
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + buildTaxDetails(request);
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + request.CommercialCard.SummaryCommodityCode;
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + request.CommercialCard.DiscountAmount;
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + request.CommercialCard.FreightAmount;
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + request.CommercialCard.DutyAmount;
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + request.CommercialCard.OrderDate;
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + buildLineItems(request);
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + request.CommercialCard.ShippingCompany;
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + request.CommercialCard.ShippingTrackingNumber;
        commercialCard = commercialCard + "\u001f";
        commercialCard = commercialCard + request.CommercialCard.AdditionalFees;
        return commercialCard;
    }

    private static String buildHostCredentials(PaymentRequest request) {
        String hcd = "";
        PaymentRequest.HostCredentialInformation hostCredential = request.HostCredentialInformation;

        try {
            KillNullUtil.killNull(hostCredential);
            hcd = hcd + hostCredential.MID;
            hcd = hcd + "\u001f";
            hcd = hcd + hostCredential.ServiceUser;
            hcd = hcd + "\u001f";
            hcd = hcd + hostCredential.ServicePassword;
            hcd = trimTrailingSeparators(hcd);
        } catch (Exception e) {
            e.printStackTrace();
            hcd = "";
        }

        return hcd;
    }

    private static String buildLineItems(PaymentRequest request) {
        String lineItems = "";
        List<PaymentRequest.CommercialCard.LineItemDetail> lineItemDetails = request.CommercialCard.LineItemDetails;
        int size = lineItemDetails.size();
        if (size >= 1) {
            for(int i = 0; i < size; ++i) {
                lineItems = lineItems + lineItemDetails.get(i).pack();
                if (i != size - 1) {
                    lineItems = lineItems + "\u001d";
                }
            }
        }

        return lineItems;
    }

    private static String buildLodging(PaymentRequest request) {
        String lodging = "";
        PaymentRequest.LodgingInfo lodgingInfo = request.LodgingInfo;

        try {
            KillNullUtil.killNull(lodgingInfo);
            lodging = lodging + lodgingInfo.RoomNumber;
            lodging = lodging + "\u001f";
            lodging = lodging + lodgingInfo.FolioNumber;
            lodging = lodging + "\u001f";
            lodging = lodging + buildRoomRates(lodgingInfo.RoomRates);
            lodging = lodging + "\u001f";
            lodging = lodging + lodgingInfo.ChargeType;
            lodging = lodging + "\u001f";
            lodging = lodging + lodgingInfo.NoShowFlag;
            lodging = lodging + "\u001f";
            lodging = lodging + lodgingInfo.CheckInDate;
            lodging = lodging + "\u001f";
            lodging = lodging + lodgingInfo.CheckOutDate;
            lodging = lodging + "\u001f";
            lodging = lodging + lodgingInfo.SpecialProgramCode;
            lodging = lodging + "\u001f";
            lodging = lodging + lodgingInfo.DepartureAdjustedAmount;
            lodging = lodging + "\u001f";
            lodging = lodging + buildLodgingItems(lodgingInfo.LodgingItems);
            lodging = trimTrailingSeparators(lodging);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            lodging = "";
        }

        return lodging;
    }

    private static String buildMotoEcommerce(PaymentRequest request) {
        String motoEcommerce = "";
        motoEcommerce = motoEcommerce + POSLinkCommon.readFromExt(request.ExtData, "MOTOECommerceMode");
        motoEcommerce = motoEcommerce + "\u001f";
        motoEcommerce = motoEcommerce + POSLinkCommon.readFromExt(request.ExtData, "MOTOECommerceTransType");
        motoEcommerce = motoEcommerce + "\u001f";
        motoEcommerce = motoEcommerce + POSLinkCommon.readFromExt(request.ExtData, "ECommerceSecureType");
        motoEcommerce = motoEcommerce + "\u001f";
        motoEcommerce = motoEcommerce + POSLinkCommon.readFromExt(request.ExtData, "MOTOECommerceOrderNum");
        motoEcommerce = motoEcommerce + "\u001f";
        motoEcommerce = motoEcommerce + POSLinkCommon.readFromExt(request.ExtData, "Installments");
        motoEcommerce = motoEcommerce + "\u001f";
        motoEcommerce = motoEcommerce + POSLinkCommon.readFromExt(request.ExtData, "CurrentInstallment");
        motoEcommerce = trimTrailingSeparators(motoEcommerce);
        return motoEcommerce;
    }

    private static String buildTaxDetails(PaymentRequest request) {
        String taxDetails = "";
        List<PaymentRequest.CommercialCard.TaxDetail> taxDetailList = request.CommercialCard.TaxDetails;
        int size = taxDetailList.size();
        if (size >= 1) {
            for(int i = 0; i < size; ++i) {
                taxDetails = taxDetails + taxDetailList.get(i).pack();
                if (i != size - 1) {
                    taxDetails = taxDetails + "|";
                }
            }
        }

        return taxDetails;
    }

    private static String buildReferences(PaymentRequest request) {
        String references = "";
        references = references + request.ECRRefNum;
        references = references + "\u001f";
        references = references + request.InvNum;
        references = references + "\u001f";
        references = references + request.AuthCode;
        references = references + "\u001f";
        references = references + request.OrigRefNum;
        references = references + "\u001f";
        references = references + POSLinkCommon.readFromExt(request.ExtData, "TimeStamp");
        references = references + "\u001f";
        references = references + request.ECRTransID;
        references = references + "\u001f";
        String ecrRef = request.OrigECRRefNum;
        if (ecrRef == null || ecrRef.isEmpty()) {
            ecrRef = POSLinkCommon.readFromExt(request.ExtData, "OrigECRRefNum");
        }
        references = references + ecrRef;
        references = references + "\u001f";
        references = references + request.Original.PaymentService2000;
        references = references + "\u001f";
        references = references + request.Original.AuthorizationResponse;
        references = references + "\u001f";
        references = references + request.OrigTraceNum;
        references = references + "\u001f";
        references = references + request.Original.OriginalTransactionIdentifier;
        references = trimTrailingSeparators(references);
        return references;
    }

    private static String getTenderCode(int tenderType) {
        String tenderCode = "";

        for(int i = 0; i < POSLinkCommon.tenderTypes.length; ++i) {
            if (Integer.toString(tenderType).compareTo(POSLinkCommon.tenderTypes[i][0]) == 0) {
                tenderCode = POSLinkCommon.tenderTypes[i][1];
                break;
            }
        }

        return tenderCode;
    }

    private static String buildTransactionBody(String tenderCode, PaymentRequest request) {
        String transactionBody = "";
        String amounts = buildAmounts(request);
        String cardInfo = buildCardInfo(request);
        String references = buildReferences(request);
        String address = buildAddress(request);
        String clerkShift = buildClerkShift(request);
        String commercialCard = buildCommercialCard(request);
        String motoEcommerce = buildMotoEcommerce(request);
        String extData = buildExtData(request);
        String checkInfo = buildCheckInfo(request);
        String hostCredential = buildHostCredentials(request);
        String lodging;
        String autoRental;
        if ("T00".equals(tenderCode)) {
            lodging = buildLodging(request);
            autoRental = buildAutoRental(request);
            transactionBody = transactionBody + amounts;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + cardInfo;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + references;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + address;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + clerkShift;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + commercialCard;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + motoEcommerce;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + extData;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + POSLinkCommon.readFromExt(request.ExtData, "POSEchoData");
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + (NumberParser.isEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen);
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + lodging;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + autoRental;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + hostCredential;
        } else if ("T02".equals(tenderCode)) {
            lodging = buildLodging(request);
            transactionBody = transactionBody + amounts;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + cardInfo;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + references;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + clerkShift;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + extData;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + POSLinkCommon.readFromExt(request.ExtData, "POSEchoData");
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + (NumberParser.isEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen);
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + lodging;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + hostCredential;
        } else if ("T04".equals(tenderCode)) {
            transactionBody = transactionBody + amounts;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + cardInfo;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + references;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + clerkShift;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + extData;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + POSLinkCommon.readFromExt(request.ExtData, "POSEchoData");
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + (NumberParser.isEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen);
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + hostCredential;
        } else if ("T06".equals(tenderCode)) {
            transactionBody = transactionBody + amounts;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + cardInfo;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + references;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + clerkShift;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + extData;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + POSLinkCommon.readFromExt(request.ExtData, "POSEchoData");
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + (NumberParser.isEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen);
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + hostCredential;
        } else if ("T08".equals(tenderCode)) {
            transactionBody = transactionBody + amounts;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + cardInfo;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + references;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + clerkShift;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + extData;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + POSLinkCommon.readFromExt(request.ExtData, "POSEchoData");
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + (NumberParser.isEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen);
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + hostCredential;
        } else if ("T10".equals(tenderCode)) {
            transactionBody = transactionBody + amounts;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + references;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + clerkShift;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + extData;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + POSLinkCommon.readFromExt(request.ExtData, "POSEchoData");
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + (NumberParser.isEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen);
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + hostCredential;
        } else if ("T12".equals(tenderCode)) {
            transactionBody = transactionBody + amounts;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + checkInfo;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + references;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + clerkShift;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + extData;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + POSLinkCommon.readFromExt(request.ExtData, "POSEchoData");
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + (NumberParser.isEmpty(request.ContinuousScreen) ? "0" : request.ContinuousScreen);
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + hostCredential;
        } else if ("T14".equals(tenderCode)) {
            transactionBody = transactionBody + amounts;
            transactionBody = transactionBody + "\u001c";
            transactionBody = transactionBody + references;
        }

        return transactionBody;
    }

    private static String buildCardInfo(PaymentRequest request) {
        String cardInfo = "";
        cardInfo = cardInfo + POSLinkCommon.readFromExt(request.ExtData, "Account");
        cardInfo = cardInfo + "\u001f";
        cardInfo = cardInfo + POSLinkCommon.readFromExt(request.ExtData, "ExpDate");
        cardInfo = cardInfo + "\u001f";
        cardInfo = cardInfo + POSLinkCommon.readFromExt(request.ExtData, "CVV");
        cardInfo = cardInfo + "\u001f";
        cardInfo = cardInfo + getEbtCategory(request);
        cardInfo = cardInfo + "\u001f";
        cardInfo = cardInfo + POSLinkCommon.readFromExt(request.ExtData, "VoucherNum");
        cardInfo = cardInfo + "\u001f";
        String force = request.TransactionBehavior.ForceDuplicate;
        if (force == null || force.isEmpty()) {
            String forceExt = POSLinkCommon.readFromExt(request.ExtData, "Force");
            if (!forceExt.isEmpty()) {
                force = "T".equals(forceExt) ? "1" : "0";
            }
        }

        cardInfo = cardInfo + force;
        cardInfo = cardInfo + "\u001f";
        cardInfo = cardInfo + POSLinkCommon.readFromExt(request.ExtData, "FirstName");
        cardInfo = cardInfo + "\u001f";
        cardInfo = cardInfo + POSLinkCommon.readFromExt(request.ExtData, "LastName");
        cardInfo = cardInfo + "\u001f";
        cardInfo = cardInfo + POSLinkCommon.readFromExt(request.ExtData, "CountryCode");
        cardInfo = cardInfo + "\u001f";
        cardInfo = cardInfo + POSLinkCommon.readFromExt(request.ExtData, "StateCode");
        cardInfo = cardInfo + "\u001f";
        cardInfo = cardInfo + POSLinkCommon.readFromExt(request.ExtData, "CityName");
        cardInfo = cardInfo + "\u001f";
        cardInfo = cardInfo + POSLinkCommon.readFromExt(request.ExtData, "EmailAddress");
        cardInfo = cardInfo + "\u001f";
        cardInfo = cardInfo + request.GiftCardType;
        cardInfo = cardInfo + "\u001f";
        cardInfo = cardInfo + request.CVVBypassReason;
        cardInfo = cardInfo + "\u001f";
        cardInfo = cardInfo + request.GiftTenderType;
        cardInfo = trimTrailingSeparators(cardInfo);
        return cardInfo;
    }

    private static String buildRoomRates(List<PaymentRequest.LodgingInfo.RoomRates> roomRatesList) {
        String roomRates = "";
        if (roomRatesList != null && !roomRatesList.isEmpty()) {
            for (PaymentRequest.LodgingInfo.RoomRates cur : roomRatesList) {
                String rate = "" + cur.StayDuration;
                rate = rate + ",";
                rate = rate + cur.RoomRateAmount;
                rate = rate + ",";
                rate = rate + cur.RoomRateTax;
                roomRates = roomRates + (roomRatesList.indexOf(cur) != roomRatesList.size() - 1 ? rate + "|" : rate);
            }
        }

        return roomRates;
    }

    private static String buildLodgingItems(List<PaymentRequest.LodgingInfo.LodgingItem> lodgingItemsList) {
        String lodgingItems = "";
        if (lodgingItemsList != null && !lodgingItemsList.isEmpty()) {
            for (PaymentRequest.LodgingInfo.LodgingItem cur : lodgingItemsList) {
                String item = "" + cur.ItemType;
                item = item + ",";
                item = item + cur.ItemAmount;
                item = item + ",";
                item = item + cur.ItemCode;
                lodgingItems = lodgingItems + (lodgingItemsList.indexOf(cur) != lodgingItemsList.size() - 1 ? item + "|" : item);
            }
        }

        return lodgingItems;
    }

    private static String buildFromAnnotations(Object group) {
        StringBuilder extData = new StringBuilder();
        StringBuilder token = new StringBuilder();
        StringBuilder cardType = new StringBuilder();
        Field[] fields = group.getClass().getDeclaredFields();

        for(int i = 0; i < fields.length; ++i) {
            Field field = fields[i];

            try {
                boolean accessible = field.isAccessible();
                field.setAccessible(true);
                String value = (String)field.get(group);
                if (!NumberParser.isEmpty(value) && field.isAnnotationPresent(ExtDataName.class)) {
                    ExtDataName annotation = field.getAnnotation(ExtDataName.class);
                    if ("TOKEN".equals(annotation.value())) {
                        token.append(annotation.value()).append("=").append(value);
                        token.append("\u001f");
                    } else if ("CARDTYPE".equals(annotation.value())) {
                        cardType.append(annotation.value()).append("=").append(value);
                        cardType.append("\u001f");
                    } else if ("ORIGTRANSTYPE".equals(annotation.value())) {
                        String payType = POSLinkCommon.getPayType(NumberParser.parseInt(value));
                        extData.append(annotation.value()).append("=").append(payType);
                        extData.append("\u001f");
                    } else {
                        extData.append(annotation.value()).append("=").append(value);
                        extData.append("\u001f");
                    }
                }

                field.setAccessible(accessible);
            } catch (IllegalAccessException e) {
                LogStaticWrapper.getLog().exceptionLog(e);
            }
        }

        extData = extData.append(token.toString()).append(cardType.toString());
        return extData.toString();
    }

    private static String buildExtraCharges(List<PaymentRequest.AutoRentalInfo.ExtraChargeItem> extraChargeItemList) {
        String extraCharges = "";
        if (extraChargeItemList != null && !extraChargeItemList.isEmpty()) {
            for (PaymentRequest.AutoRentalInfo.ExtraChargeItem cur : extraChargeItemList) {
                String charge = "" + cur.ItemType;
                charge = charge + ",";
                charge = charge + cur.ExtraChargeAmount;
                extraCharges = extraCharges + (extraChargeItemList.indexOf(cur) != extraChargeItemList.size() - 1 ? charge + "|" : charge);
            }
        }

        return extraCharges;
    }

    // Strips any trailing unit separators (0x1F)
    private static String trimTrailingSeparators(String str) {
        int trailing;
        for(trailing = 0; trailing < str.length() && str.charAt(str.length() - 1 - trailing) == '\u001f'; ++trailing) {
        }

        return str.substring(0, str.length() - trailing);
    }

    private static String getEbtCategory(PaymentRequest request) {
        String category = "";
        int tenderType = request.TenderType;
        if (tenderType == 5) {
            category = "C";
        } else if (tenderType == 4) {
            if (POSLinkCommon.readFromExt(request.ExtData, "EBTFoodStampVoucher").compareTo("T") == 0) {
                category = "V";
            } else {
                category = "F";
            }
        } else if (tenderType == 9) {
            category = POSLinkCommon.readFromExt(request.ExtData, "EBTType");
            if ("".equals(category) && POSLinkCommon.readFromExt(request.ExtData, "EBTFoodStampVoucher").compareTo("T") == 0) {
                category = "V";
            }
        }

        return category;
    }
}
