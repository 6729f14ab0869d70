/*
 * Describes one payment request as public fields a caller fills in. Two integer codes choose the
 * tender and the operation, and plain strings carry amounts, references and addresses. Ten nested
 * groups hold restaurant, host, behavior, original-transaction, fleet, merchant, commercial-card,
 * credential, lodging and rental data. Every string starts empty and every group is created with
 * the object, so a caller sets fields in place rather than building groups. pack() hands back the
 * same object unchanged.
 */
package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;
import com.pax.poslink.entity.FleetCard;
import com.pax.poslink.entity.MultiMerchant;
import com.pax.poslink.entity.Restaurant;
import com.pax.poslink.internal.model.ExtDataName;

import java.util.ArrayList;
import java.util.List;

/**
 * A payment (sale, return, auth, void, adjust ...) for one tender. TenderType and TransType must
 * be set; amounts are implied-cents digit strings. The annotated String fields of Restaurant,
 * HostGateWay, TransactionBehavior, Original, FleetCard and MultiMerchant go out as KEY=VALUE
 * extension data.
 */
public class PaymentRequest extends BaseRequest<PaymentRequest> {
    /**
     * Key into POSLinkCommon.tenderTypes, whose rows run 1 to 9, so the default -1 matches no
     * command; 3 (CHECK in tenderTypeNames) gives T12, while 4, 5 and 9 (the EBT names) all give
     * T04.
     */
    public int TenderType = -1;
    /**
     * Index into POSLinkCommon.paymentTransTypes; getPayType turns 1 to 21 into a two-digit code,
     * e.g. 2 (SALE) into "02" and 15 (VOID SALE) into "15", and gives "" for the default -1.
     */
    public int TransType = -1;
    /**
     * Implied cents with no decimal point, so 10.00 is written "1000".
     */
    public String Amount = "";
    public String TipAmt = "";
    public String CashBackAmt = "";
    public String SurchargeAmt = "";
    public String TaxAmt = "";
    public String FuelAmt = "";
    public String ServiceFee = "";
    public String Zip = "";
    public String Street = "";
    public String Street2 = "";
    public String ClerkID = "";
    public String ECRRefNum = "";
    public String InvNum = "";
    public String AuthCode = "";
    public String OrigRefNum = "";
    public String ECRTransID = "";
    public String OrigECRRefNum = "";
    public String OrigTraceNum = "";
    public String PONum = "";
    public String GiftCardType = "";
    public String CVVBypassReason = "";
    public String GiftTenderType = "";
    public String ContinuousScreen = "";
    public String ExtData = "";

    /**
     * Each group below starts as a fresh empty instance, so its fields can be set directly through
     * the request.
     */
    public Restaurant Restaurant = new Restaurant();
    public HostGateWay HostGateWay = new HostGateWay();
    public TransactionBehavior TransactionBehavior = new TransactionBehavior();
    public Original Original = new Original();
    public FleetCard FleetCard = new FleetCard();
    public MultiMerchant MultiMerchant = new MultiMerchant();
    public CommercialCard CommercialCard = new CommercialCard();
    public HostCredentialInformation HostCredentialInformation = new HostCredentialInformation();
    public LodgingInfo LodgingInfo = new LodgingInfo();
    public AutoRentalInfo AutoRentalInfo = new AutoRentalInfo();

    /**
     * Returns this very object, so every field keeps exactly the value the caller set.
     */
    @Override
    protected PaymentRequest pack() {
        return this;
    }

    /**
     * Every field here carries an ExtDataName, so all seven go out under the short keys, e.g.
     * HRefNum "123" as HREF=123 and GatewayID under GATEWAYID.
     */
    public static class HostGateWay {
        @ExtDataName("HREF")
        public String HRefNum = "";
        @ExtDataName("GATEWAYID")
        public String GatewayID = "";
        @ExtDataName("TOKENREQUEST")
        public String TokenRequest = "";
        @ExtDataName("TOKEN")
        public String Token = "";
        @ExtDataName("CARDTYPE")
        public String CardType = "";
        @ExtDataName("PASSTHRUDATA")
        public String PassThruData = "";
        @ExtDataName("RETURNREASON")
        public String ReturnReason = "";
    }

    /**
     * ForceDuplicate has no ExtDataName and so falls outside the annotated KEY=VALUE set, unlike
     * the other six; EntryMode goes under ENTRYMODEBITMAP.
     */
    public static class TransactionBehavior {
        public String ForceDuplicate = "";
        @ExtDataName("SIGN")
        public String SignatureCaptureFlag = "";
        @ExtDataName("TIPREQ")
        public String TipRequestFlag = "";
        @ExtDataName("SIGNUPLOAD")
        public String SignatureUploadFlag = "";
        @ExtDataName("REPORTSTATUS")
        public String StatusReportFlag = "";
        @ExtDataName("RECEIPTPRINT")
        public String ReceiptPrintFlag = "";
        @ExtDataName("ENTRYMODEBITMAP")
        public String EntryMode = "";
    }

    /**
     * PaymentService2000, AuthorizationResponse and OriginalTransactionIdentifier carry no
     * ExtDataName; the other nine map to ORIG-prefixed keys, e.g. Amount to ORIGAMOUNT and
     * BatchNumber to ORIGBATCHNUM.
     */
    public static class Original {
        public String PaymentService2000 = "";
        public String AuthorizationResponse = "";
        public String OriginalTransactionIdentifier = "";
        @ExtDataName("ORIGTRANSDATE")
        public String TransDate = "";
        @ExtDataName("ORIGPAN")
        public String PAN = "";
        @ExtDataName("ORIGEXPIRYDATE")
        public String ExpiryDate = "";
        @ExtDataName("ORIGTRANSTIME")
        public String TransTime = "";
        @ExtDataName("ORIGTRANSTYPE")
        public String TransType = "";
        @ExtDataName("ORIGAMOUNT")
        public String Amount = "";
        @ExtDataName("ORIGBATCHNUM")
        public String BatchNumber = "";
        @ExtDataName("ORIGTRANSID")
        public String TransID = "";
        @ExtDataName("ORIGSETTLEMENTDATE")
        public String SettlementDate = "";
    }

    /**
     * No field here carries an ExtDataName, and this group is not among those the class note lists
     * for KEY=VALUE output; line items and tax lines each turn themselves into text through their
     * own pack().
     */
    public static class CommercialCard {
        public String PONumber = "";
        public String CustomerCode = "";
        public String TaxExempt = "";
        public String TaxExemptID = "";
        public String MerchantTaxID = "";
        public String DestinationZipCode = "";
        public String ProductDescription = "";
        public String ShipFromZipCode = "";
        public String DestinationCountryCode = "";
        public String SummaryCommodityCode = "";
        public String DiscountAmount = "";
        public String FreightAmount = "";
        public String DutyAmount = "";
        public String OrderDate = "";
        public String ShippingCompany = "";
        public String ShippingTrackingNumber = "";
        public String AdditionalFees = "";
        public List<LineItemDetail> LineItemDetails = new ArrayList<>();
        public List<TaxDetail> TaxDetails = new ArrayList<>();

        /** One line item; its fields go out joined by RS. */
        public static class LineItemDetail {
            public String ItemSequenceNumber = "";
            public String ProductCode = "";
            public String ItemDescription = "";
            public String ItemCommodityCode = "";
            public String Quantity = "";
            public String UnitOfMeasure = "";
            public String UnitPrice = "";
            public String DiscountAmount = "";
            public String TotalAmount = "";
            public String TaxAmount = "";

            /**
             * All ten fields are joined with nine RS (0x1E) separators even when empty, so
             * positions stay fixed: an item with only ProductCode "A1" gives RS, then "A1", then
             * eight more RS. A null field comes out as the text "null", as String.join does.
             */
            public String pack() {
                return String.join("\u001e", ItemSequenceNumber, ProductCode, ItemDescription, ItemCommodityCode,
                        Quantity, UnitOfMeasure, UnitPrice, DiscountAmount, TotalAmount, TaxAmount);
            }
        }

        /** One tax line: "type,amount,rate". */
        public static class TaxDetail {
            public String TaxType = "";
            public String TaxAmount = "";
            public String TaxRate = "";

            public String pack() {
                // With type "1", amount "150" and rate "8.25" this gives "1,150,8.25"; empty
                // fields still leave both commas, and a null field becomes "null".
                return TaxType + "," + TaxAmount + "," + TaxRate;
            }
        }
    }

    public static class HostCredentialInformation {
        public String MID = "";
        public String ServiceUser = "";
        public String ServicePassword = "";
    }

    /**
     * Both lists start empty, and nothing in this group or its item classes carries an
     * ExtDataName.
     */
    public static class LodgingInfo {
        public String RoomNumber = "";
        public String FolioNumber = "";
        public String ChargeType = "";
        public String NoShowFlag = "";
        public String CheckInDate = "";
        public String CheckOutDate = "";
        public String SpecialProgramCode = "";
        public String DepartureAdjustedAmount = "";
        public List<RoomRates> RoomRates = new ArrayList<>();
        public List<LodgingItem> LodgingItems = new ArrayList<>();

        public static class RoomRates {
            public String StayDuration = "";
            public String RoomRateAmount = "";
            public String RoomRateTax = "";
        }

        public static class LodgingItem {
            public String ItemType = "";
            public String ItemAmount = "";
            public String ItemCode = "";
        }
    }

    /**
     * Rental agreement, pickup and return data as unannotated strings, plus an ExtraChargeItems
     * list that starts empty.
     */
    public static class AutoRentalInfo {
        public String AgreementNumber = "";
        public String DailyRate = "";
        public String RentalDuration = "";
        public String InsuranceAmount = "";
        public String AllocatedMiles = "";
        public String MileRate = "";
        public String Name = "";
        public String DriverLicenseNumber = "";
        public String RentalProgramType = "";
        public String PickupLocationName = "";
        public String PickupCity = "";
        public String PickupState = "";
        public String PickupCountryCode = "";
        public String PickupDatetime = "";
        public String ReturnLocation = "";
        public String ReturnCity = "";
        public String ReturnState = "";
        public String ReturnCountryCode = "";
        public String ReturnDatetime = "";
        public String TotalMiles = "";
        public String CustomerTaxID = "";
        public String VehicleClassID = "";
        public String ExtraChargesAmount = "";
        public List<ExtraChargeItem> ExtraChargeItems = new ArrayList<>();

        public static class ExtraChargeItem {
            public String ItemType = "";
            public String ExtraChargeAmount = "";
        }
    }
}
