package icg.android.devices.gateway.webservice.http;

import java.util.regex.Matcher;

public class HttpUtils {

	/**
	 * Replaces every match of each tag in the template with its value, taken literally.
	 */
	public static String prepareHttpGetURL(String template, HttpGetURLTagValue... tagValues) {
		String url = template;
		for (HttpGetURLTagValue tagValue : tagValues)
			url = url.replaceAll(tagValue.getTag(), Matcher.quoteReplacement(tagValue.getValue()));
		return url;
	}
}
