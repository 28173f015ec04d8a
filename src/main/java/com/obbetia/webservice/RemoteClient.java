package com.obbetia.webservice;

import com.obbetia.webservice.threading.ITask;
import com.obbetia.webservice.threading.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for service clients. Each subclass supplies a namespace. Calls run synchronously unless a
 * callback listener is set, and then they run on a thread pool.
 */
public abstract class RemoteClient {
    
    public static String KEY_SESSION = "sys_session";
    
    /**
     * each remote client should invoke setSession to set session
     */
    protected static String session = "";
    
    /**
     * 协议类型，默认通信协议为soap
     */
    public static String communicatorProtocol = "soap";
    
    
    /**
     * asyn callback Listener
     */
    protected RemoteClient.IAsyncCallbackListener asyncCallBackListener = null;
    
    /**
     * get the session
     * @return
     */
    public static String getSession() {
        return session;
    }

    /**
     * set the session
     * @param session
     */
    public static void setSession(String session) {
        RemoteClient.session = session;
    }

    protected ThreadPool threadPoolManager = null;
    
    /**
     * Each remote client should have a specific namespace
     */
    protected String namespace;
    

    protected Communicator communicator = null; 
    
    protected RemoteClient(String namespace, IAsyncCallbackListener listener){
        this.namespace = namespace;
        if(listener != null) this.setAsyncCallbackListener(listener);
        // The protocol is read at construction, so changing communicatorProtocol later affects
        // only clients built afterwards.
        this.communicator = CommunicatorFactory.createCommunicator(communicatorProtocol);
        // setRedirectServer can only disable redirection, so passing true here has no effect.
        this.communicator.setRedirectServer(Settings.SERVER_DIRECT);
    }
    
    protected RemoteClient(String namespace, IAsyncCallbackListener listener, boolean serverDirect){
        this.namespace = namespace;
        if(listener != null) this.setAsyncCallbackListener(listener);
        this.communicator = CommunicatorFactory.createCommunicator(communicatorProtocol);
        this.communicator.setRedirectServer(serverDirect);
    }
    
    protected RemoteClient(String _entryPoint,String _nameSpace, IAsyncCallbackListener listener){
        this.namespace = _nameSpace;
        if(listener != null) this.setAsyncCallbackListener(listener);
        this.communicator = CommunicatorFactory.createCommunicator(communicatorProtocol, _entryPoint);
        this.communicator.setRedirectServer(Settings.SERVER_DIRECT);
    }
    
    /**
     * No listener is set here, so calls stay synchronous until setAsyncCallbackListener is called.
     */
    protected RemoteClient(String _entryPoint,String _nameSpace, boolean serverDirect){
        this.namespace = _nameSpace;
        this.communicator = CommunicatorFactory.createCommunicator(communicatorProtocol, _entryPoint);
        this.communicator.setRedirectServer(serverDirect);
    }

    /**
     * 设置回调
     * @param listener
     */
    public void setAsyncCallbackListener(IAsyncCallbackListener listener){
        // The first call creates the six-thread pool; later calls keep it and restart it if
        // cancel() shut it down.
        this.asyncCallBackListener = listener;
        //create thread pool .
        if (this.threadPoolManager == null) this.threadPoolManager = new ThreadPool(6);
        //start thread pool
        threadPoolManager.startUp();
    }
    
    
    /**
     * 调用远程函数，这里负责分发同步调用和异步调用代码
     * @param funcName
     * @param params
     * @return
     */
    protected RemoteCallResult callFunc(String funcName, List<CallParam> params){
        // In async mode this returns RemoteCallResult.NULL at once, and the real result reaches
        // the listener later.
        RemoteCallResult callResult = RemoteCallResult.NULL;
        if(asyncCallBackListener == null){
            callResult = this.communicator.syncCallFunc(getSession(), namespace, funcName, params);
        }else{
            this.asyncCallFunc(funcName, params);
        }
    
        return callResult;
    }
    
    /**
     * 调用远程函数
     * @param funcName
     * @param params
     * @return
     */
    public RemoteCallResult callFunc(String funcName, Object ... params){
        List<CallParam> _params = new ArrayList<CallParam>();
        String msg = funcName + "(";
        for(int i = 0; i < params.length; i++){
            // Arguments are named by position: 97 is 'a', so the names run "a", "b", "c". A 27th
            // argument would get '{'.
            String argName = String.valueOf( (char)(97 + i) );
            _params.add(new CallParam(argName, params[i]));
            
            if(i > 0) msg += ", ";
            msg += params[i];
        }
        
        msg += ")";
        return this.callFunc(funcName, _params);
    }
    
    /**
     * 异步调用远程函数，并且会返回调用结果对象
     * @param funcName
     * @param params
     */
    private void asyncCallFunc(String funcName, List<CallParam> params){

        //在这里，我们不用管他是同步调用还是异步调用。
        this.threadPoolManager.addTasks(new CallTask(this, funcName, params));
        
    }
    
    
    /**
     * 处理某远程函数调用结果对象，格式：CallResult(.errorCode/.errorMessage/.value)
     * 
     */
    public class CallResult {
        
        public String funcName = "";
        
        public RemoteCallResult value = null;

        public CallResult(String funcName, RemoteCallResult value) {
            this.funcName = funcName;
            this.value = value;
        }

        /**
         * 服务调用失败的错误代码
         * @return
         */
        public int getErrorCode() {
            // value must not be null here or this throws NullPointerException. The same holds for
            // getErrorMessage.
            return value.getErrorCode();
        }

        /**
         * 服务调用失败的错误描述信息。
         * @return
         */
        public String getErrorMessage() {
            return value.getErrorMessage();
        }
        
    }
    
    
    /**
     * shut down the thread pool used for async calls.
     */
    public void cancel(){
        // Does nothing when no listener was ever set, because no pool exists then.
        if(this.threadPoolManager != null) this.threadPoolManager.shutDown();
    }
        
    /**
     * 这里模拟AsynchTask，增加异步执行方法，在工作线程中把结果交给asyncCallBackListener；
     * 我们要保证即便是异步，他也是一个同步调用的过程
     */
    public class CallTask implements ITask {

        private RemoteClient remoteClient = null;
        
        private String funcName = "";
        
        private List<CallParam> params = null;

        private CallTask(RemoteClient remoteClient, String funcName,
                List<CallParam> params) {
            super();
            this.remoteClient = remoteClient;
            this.funcName = funcName;
            this.params = params;
        }

        /**
         * Runs on a pool worker thread. The session is read when the task executes, not when it
         * was queued. Only onCallbackInThread is invoked here.
         */
        @Override
        public void execute() {
            
            //在工作线程中同步调用远程函数。
            final RemoteCallResult rst = communicator.syncCallFunc(getSession(),namespace, funcName, params);
            
            //异步回调，在这里触发线程的监听操作。
            final CallResult result = new CallResult(this.funcName, rst);
            
            // The listener is read from the client at execution time, so replacing it also affects
            // tasks already queued.
            remoteClient.asyncCallBackListener.onCallbackInThread(result);
            
        }
    }
    
    /**
     *  define a common interface to handle remote service call result,
     *  there are function called in working thread ,and anther function
     *  called in main thread.
     */
    public interface IAsyncCallbackListener{
        
        /**
         * handle callback information
         * this will run in working thread.
         */
        public void onCallbackInThread(CallResult result);
        
        /**
         * this will run in main thread.
         */
        public void onCallbackMainThread(CallResult result);
    }

}
