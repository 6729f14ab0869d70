package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the device's status response: whether it is online and the code of the screen it
 * shows. A new instance is needed per response.
 */
public class CEDCheckStatus extends DefaultHandler {

    ///<summary>Tags on response xml
    private boolean STATUS;
    private boolean CURRENT_SCREEN;

    ///<summary>Tags for parsing xml
    private String STATUS_TAG = "Status";
    private String CURRENT_SCREEN_TAG = "CurrentScreen";

    //////Values from xml response
    private String status;
    public String getStatus() {
        return status == null?"":status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Code of the current screen; stays 0, which no screen has, when CurrentScreen is absent.
     */
    private int order;
    public int getOrder() {
        return order;
    }
    public void setOrder(int order) {
        this.order = order;
    }

    ///<summary>Sax parser methods
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equalsIgnoreCase(STATUS_TAG)) {
            STATUS = true;
        } else if (qName.equalsIgnoreCase(CURRENT_SCREEN_TAG)) {
            CURRENT_SCREEN = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String value = new String(ch, start, length).trim();
        if (STATUS) {
            setStatus(value);
        } else if (CURRENT_SCREEN && !value.isEmpty()) {
            try {
                setOrder(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                throw new SAXException("CurrentScreen: " + value);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equalsIgnoreCase(STATUS_TAG)) {
            STATUS = false;
        } else if (qName.equalsIgnoreCase(CURRENT_SCREEN_TAG)) {
            CURRENT_SCREEN = false;
        }
    }

    public enum Status
    {
        Online,
        Offline
    }

    /**
     * Screens of the device, each with the code the status response gives for it.
     */
    public enum CurrentScreen
    {
        validatingTransportKey(1),
        mainPaymentCollection(2),
        customPaymentCollection(3),
        lookingIpCardBIN(4),
        waitingForAmountConfirmation(5),
        waitingForPINEntry(6),
        processingPayment(7),
        waitingForSignature(8),
        processingSignatureCapture(9),
        cancelConfirmation(10),
        runAsCreditConfirmation(11),
        SKUDisplay(12),
        cashbackSelectionScreen(13),
        cashbackCustomScreen(14),
        tipSelectionScreen(15),
        tipCustomScreen(16),
        donationSelectionScreen(17),
        donationCustomScreen(18),
        confirmationScreen(19),
        errorScreen(20),
        skuAmountConfirmationScreen(21);

        private final int order;

        CurrentScreen(int order) {
            this.order = order;
        }

        public int getOrder() {
            return order;
        }
    }
}
