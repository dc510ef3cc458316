/*
 * Fetches the engine's channel statistics over HTTP and reads them with a SAX parser into a
 * ForceTVChannelInfo; only the download_flowkbps element is taken, trimmed, and any failure along
 * the way is logged and turns into null.
 */
package com.drarilin.android;

import com.lanvelor.model.ForceTVChannelInfo;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.HttpHelper;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the engine's channel statistics, the XML reply of "cmd.xml?cmd=query_chan_info", e.g.
 * {@code <chan_info><download_flowkbps>800</download_flowkbps></chan_info>}.
 */
public class ChannelInfoLoader {

    /**
     * Returns null when the engine does not answer or the reply is not XML.
     */
    public ForceTVChannelInfo load(String url) {
        try {
            String xml = HttpHelper.request(url, null, null);
            final ForceTVChannelInfo info = new ForceTVChannelInfo();
            // The handler collects each element's text: startElement clears the buffer, characters
            // appends because the parser may deliver one text in several chunks, and endElement
            // reads the buffer.
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
                private final StringBuilder text = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    text.setLength(0);
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    // If the element appears more than once the last value wins; a reply without
                    // it still returns an info whose rate was never set.
                    if ("download_flowkbps".equals(qName)) {
                        info.setDownload_flowkbps(text.toString().trim());
                    }
                }
            });
            return info;
        } catch (Exception e) {
            AppLogger.getInstance().error("ChannelInfoLoader " + url + " failed: " + e);
            return null;
        }
    }
}
