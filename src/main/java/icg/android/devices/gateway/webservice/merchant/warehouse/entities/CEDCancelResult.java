package icg.android.devices.gateway.webservice.merchant.warehouse.entities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the device's reply to a cancel request. A new instance is needed per response.
 */
public class CEDCancelResult extends DefaultHandler {

    ///<summary>Tags on response xml
    private boolean STATUS;
    private boolean RESPONSE_MESSAGE;
    /** The text of the element open now, joined from its chunks. */
    private final StringBuilder text = new StringBuilder();

    ///<summary>Tags for parsing xml
    private String STATUS_TAG = "Status";
    private String RESPONSE_MESSAGE_TAG = "ResponseMessage";

    //////Values from xml response
    private String status;
    public String getStatus() {
        return status == null?"":status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    private String responseMessage;
    public String getResponseMessage() {
        return responseMessage == null?"":responseMessage;
    }
    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    ///<summary>Sax parser methods
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        text.setLength(0);
        if (qName.equalsIgnoreCase(STATUS_TAG)) {
            STATUS = true;
        } else if (qName.equalsIgnoreCase(RESPONSE_MESSAGE_TAG)) {
            RESPONSE_MESSAGE = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text.append(ch, start, length);
        String value = text.toString();
        if (STATUS) {
            setStatus(value);
        } else if (RESPONSE_MESSAGE) {
            setResponseMessage(value);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equalsIgnoreCase(STATUS_TAG)) {
            STATUS = false;
        } else if (qName.equalsIgnoreCase(RESPONSE_MESSAGE_TAG)) {
            RESPONSE_MESSAGE = false;
        }
    }

    public enum Status
    {
        Cancelled,
        Denied
    }
}
