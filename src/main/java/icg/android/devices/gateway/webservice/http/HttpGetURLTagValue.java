package icg.android.devices.gateway.webservice.http;

/**
 * A tag (a regular expression) of a URL template and the value that takes its place.
 */
public class HttpGetURLTagValue {
	private String tag;
	private String value;

	public HttpGetURLTagValue(String tag, String value) {
		this.tag = tag;
		this.value = value;
	}

	public String getTag() {
		return tag == null?"":tag;
	}

	public String getValue() {
		return value == null?"":value;
	}
}
