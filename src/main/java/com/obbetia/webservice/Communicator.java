package com.obbetia.webservice;

import java.util.List;

public abstract class Communicator {
    
    protected String entryPoint;
    
    /**
     * Static, so the flag is shared by every communicator instance.
     */
    protected static boolean redirectServer = true;
    
    /**
     * This can only turn redirection off. Passing true is ignored, and one call with false
     * disables it for every instance.
     */
    public void setRedirectServer(boolean redirect){
        if(redirect == false) redirectServer = redirect;
    }
    
    public Communicator(String entryPoint){
        this.entryPoint = entryPoint;
    }
    
    protected abstract void serverRedirect();
    
    /**
     * RemoteClient invoke this function to call remote function.
     * @param session
     * @param namespace
     * @param funcName
     * @param params
     * @return
     */
    protected abstract RemoteCallResult syncCallFunc(String session, String namespace, String funcName, List<CallParam> params);
    
}
