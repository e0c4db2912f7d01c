/*
 * Turns config.xml content into a ParsedConfig by handing a positioned XmlPullParser to
 * ConfigXmlParser. Callers pick the mode in the constructor and then fill configString or
 * configStream to match it before calling parse. The listed parse, I/O and config errors are
 * logged instead of propagated, and the input is closed in every case.
 */
package de.evmero.epaper.config;

import android.util.Log;
import android.util.Xml;

import de.evmero.epaper.config.errors.ConfigException;
import de.evmero.epaper.config.errors.ConfigParseException;
import de.evmero.epaper.config.errors.IncompleteConfigException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ConfigParser {

    public int loadMode;
    public InputStream configStream;
    public String configString;
    
    /**
     * Creates a ConfigParser
     *
     * @param loadMode load mode either string or stream is supported
	 */
    public ConfigParser(int loadMode){
        this.loadMode = loadMode;
    }

    /**
     * This parses the the configuration information loaded from a config.xml
     */
    public final ParsedConfig parse() throws ConfigParseException {
    	InputStream in = null;
    	ParsedConfig config = null;

    	// Only the input for the current mode has to be set; the other field is ignored.
    	if (configString == null && loadMode == LoadMode.STRING_MODE) throw new ConfigParseException("No config string given");
    	if (configStream == null && loadMode == LoadMode.STREAM_MODE) throw new ConfigParseException("No config stream given");

    	try {            
            // String mode wraps the text as UTF-8 bytes so that both modes feed the parser one
            // InputStream. The finally block then closes it either way, including a stream the
            // caller supplied.
            if (loadMode == LoadMode.STRING_MODE) {
       			in = new ByteArrayInputStream(configString.getBytes("UTF-8"));
       		} else {
       			in = configStream;
       		}
            
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing is off, so tag names reach the parser with any prefix exactly
            // as written.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, ConfigXmlParser.NO_NAMESPACE);
            // Skips leading whitespace to the root start tag, so ConfigXmlParser begins positioned
            // on it.
            parser.nextTag();
            
            ConfigXmlParser xmlParser = new ConfigXmlParser();
            xmlParser.parser = parser;

            config = xmlParser.parse();
        } catch (XmlPullParserException e) {
            // Each failure below is logged and leaves config null, so callers must treat a null
            // result as a failed parse.
            Log.e("ConfigParser", "Error parsing config.xml", e);
        } catch (UnsupportedEncodingException e) {
            Log.e("ConfigParser", "UnsupportedEncoding", e);
        } catch (IOException e) {
            Log.e("ConfigParser", "IOException / Error while trying to remove whitespace", e);
        } catch (ParseException | NumberFormatException e) {
            Log.e("ConfigParser", "Error while parsing values", e);
        } catch (IncompleteConfigException e) {
            Log.e("ConfigParser", "Error while creating ePaper object", e);
        } catch (ConfigException e) {
            Log.e("ConfigParser", "Error while creating AppConfig object", e);
        } finally {
            if (in != null) {
               try {
                   in.close();
               } catch (IOException e) {
            	   Log.e("ConfigParser", "Could no close input stream", e);
               }
            }
        }
        
    	return config;       
    }
}
