/*
 * Decides which web-service host and endpoint URL the program talks to, from the application mode
 * and an optional XML config file. Static initialisation runs in textual order: first decomposer
 * is built from loadGeneralConfig, which joins built-in directory defaults with the name/value
 * entries of /skydir/general_config.xml into one semicolon-separated string that getConfig
 * queries. Then the static block picks CURRENT_SERVER by AppMode.currentMode and derives
 * CURRENT_SERVICE_EP through getEntryPoint.
 */
package com.obbetia.webservice;

import com.obbetia.util.SkyDataDecomposer;
import com.obbetia.util.SkyXmlHelper;
import com.obbetia.webservice.base.AppMode;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EntryPoint 
{
    public static String CURRENT_SERVER = null; // means use OBBETIA_WS_SERVER or SRT_TEST_WS_SERVER according to product mode
    public static String CURRENT_SERVICE_EP = "";
    public static String ALTERNATIVE_SERVICE_EP = "";
    
    public static final String SKY_DIR = "/skydir";
    /**
     * Must stay declared above the static block, because mode 2 calls getConfig there and a later
     * declaration would leave decomposer still null at that point.
     */
    private static SkyDataDecomposer decomposer = new SkyDataDecomposer(loadGeneralConfig());

    private static final String OBBETIA_WS_SERVER = "main-ws.example";
    private static final String SRT_TEST_WS_SERVER = "test-ws.example";
    private static final String SRT_DEBUG_WS_SERVER = "test-ws.example";
    private static final String ALTERNATIVE_WS_SERVER = "main-ws.example";
    
    static
    {
        switch (AppMode.currentMode) {
        case 0: // use srt test server
            CURRENT_SERVER = SRT_TEST_WS_SERVER;
            break;
        // Only this mode sets ALTERNATIVE_SERVICE_EP; every other mode leaves it as the empty
        // string, and a blank or absent CURRENT_SERVER entry falls back to the main host.
        case 2: // use server but configurable, defined in "/skydir/general_config.xml"
            String alphaServerConfig = getConfig("CURRENT_SERVER");
            if (alphaServerConfig == null || alphaServerConfig.equals("")) {
                // if there is no "CURRENT_SERVER" value defined, fall back to OBBETIA_WS_SERVER
                CURRENT_SERVER = OBBETIA_WS_SERVER;
                ALTERNATIVE_SERVICE_EP = getEntryPoint(OBBETIA_WS_SERVER);
            }
            else {
                CURRENT_SERVER = alphaServerConfig;
                ALTERNATIVE_SERVICE_EP = getEntryPoint(alphaServerConfig);
            }
            break;
        case 4: // use srt test server
            CURRENT_SERVER = SRT_TEST_WS_SERVER;
            break;
        default:
            CURRENT_SERVER = SRT_TEST_WS_SERVER;
            break;
        }
        
        CURRENT_SERVICE_EP = getEntryPoint(CURRENT_SERVER);
    }
    
    public static String getEntryPoint(String server){
        return  "http://" + server + "/webservices/webservice_ep.php";
    }
    
    private static String loadGeneralConfig(){
        String generalConfigsStr = "@str:SKY_DIR=/skydir;RES_DIR=/skydir/res;PLUGIN_DIR=/skydir/plugins;TEMP_DIR=/skydir/temp;" +
        		"DB_FILE=/skydir/database/db.data;MENU_DIR=/skydir/menu;DB_DIR=/skydir/database/;VOICE_RES_DIR=/skydir/voice;";
        String configDocPath = "/skydir/general_config.xml";
        File generalConfig = new File(configDocPath);
        
        // Without the file only the built-in defaults come back, and a root element not named
        // SkyGeneralCfgs makes the file's entries be ignored.
        if (generalConfig.exists()) {
            Document doc = SkyXmlHelper.createDocFromFile(configDocPath);
            Node root = doc.getFirstChild();
            
            if (root.getNodeName().equals("SkyGeneralCfgs")) {
                NodeList items = root.getChildNodes();
                Node item;
                
                for (int i=0; i<items.getLength(); i++) {
                    item = items.item(i);
                    // Whitespace text nodes between elements are skipped; every other child needs
                    // both name and value attributes, so an element with name="A" and value="1"
                    // appends "A=1;" after the defaults.
                    if (item.getNodeName().equals("#text")) continue;

                    generalConfigsStr += item.getAttributes().getNamedItem("name").getNodeValue() + "=" + item.getAttributes().getNamedItem("value").getNodeValue() + ";";
                }
            }
        }
        
        return generalConfigsStr;
    }
    
    public static String getConfig(String name){
        return decomposer.getStringValue(name);
    }
}
