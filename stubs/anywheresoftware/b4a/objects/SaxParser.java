// Stand-in for the B4A XmlSax library's SaxParser: the platform's SAX parser raising
// <prefix>_StartElement / <prefix>_EndElement, with Parents holding the open elements' names.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.collections.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

public class SaxParser {
    /** Names of the open elements; the current one is not included while its events run. */
    public List Parents = new List();
    private BA ba;

    public void Initialize(BA ba) {
        this.ba = ba;
        Parents.Initialize();
    }

    public void Parse(InputStream in, String eventPrefix) throws Exception {
        final String start = eventPrefix + "_StartElement";
        final String end = eventPrefix + "_EndElement";
        final ArrayList<StringBuilder> texts = new ArrayList<>();
        Parents.Initialize();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        factory.newSAXParser().parse(in, new DefaultHandler() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // No DTD is ever fetched.
                return new InputSource(new StringReader(""));
            }

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                String name = qName.isEmpty() ? localName : qName;
                AttributesWrapper attrs = new AttributesWrapper();
                attrs.setObject(new AttributesImpl(attributes));
                ba.raiseEvent(null, start, uri, name, attrs);
                Parents.Add(name);
                texts.add(new StringBuilder());
            }

            @Override
            public void characters(char[] ch, int offset, int length) {
                if (!texts.isEmpty())
                    texts.get(texts.size() - 1).append(ch, offset, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                String name = qName.isEmpty() ? localName : qName;
                Parents.RemoveAt(Parents.getSize() - 1);
                StringBuilderWrapper text = new StringBuilderWrapper();
                text.setObject(texts.remove(texts.size() - 1));
                ba.raiseEvent(null, end, uri, name, text);
            }
        });
    }

    public static class AttributesWrapper extends AbsObjectWrapper<Attributes> {
        /** The attribute's value, or "" when it is missing. */
        public String GetValue2(String uri, String name) {
            String v = uri == null || uri.isEmpty() ? getObject().getValue(name) : getObject().getValue(uri, name);
            return v == null ? "" : v;
        }
    }
}
