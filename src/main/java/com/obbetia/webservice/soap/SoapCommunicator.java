/*
 * Sends SOAP 1.1 requests to the current entry point and wraps the reply or the failure in a
 * SoapCallResult with an error code. syncCallFunc records the namespace and function name,
 * optionally runs serverRedirect, then calls syncSoapCallFunc. serverRedirect itself calls
 * syncSoapCallFunc to ask a lookup service for a new entry point and rewrites entryPoint, from
 * which the following request's transport is built. The namespace and funcName fields are shared
 * state that must be set before serverRedirect reads them.
 */
package com.obbetia.webservice.soap;

import com.obbetia.webservice.CallParam;
import com.obbetia.webservice.Communicator;
import com.obbetia.webservice.EntryPoint;
import com.obbetia.webservice.RemoteCallResult;
import com.obbetia.webservice.RemoteClient;
import com.obbetia.webservice.Settings;

import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class SoapCommunicator extends Communicator {
	/**
	 * Namespace and function of the latest call, kept so serverRedirect can say which service it
	 * is redirecting.
	 */
	private String namespace = "";
	private String funcName = "";

	public SoapCommunicator(String entryPoint) {
		super(entryPoint);
	}

	@Override
	protected RemoteCallResult syncCallFunc(String session, String namespace,
			String funcName, List<CallParam> params) {

		// Must come before serverRedirect, which builds its lookup parameter from these two
		// fields.
		this.namespace = namespace;
		this.funcName = funcName;

		if (redirectServer) {
			serverRedirect();
		}

		// Runs after any redirect, so the request goes to the entry point the redirect chose.
		return syncSoapCallFunc(session, namespace, funcName, params);
	}

	private SoapCallResult syncSoapCallFunc(String session, String namespace,
			String funcName, List<CallParam> params) {
		SoapCallResult soapCallResult;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// The transport is created per call from the current entryPoint, so a changed entry point
		// takes effect on the next request.
		HttpTransportSE httpTransportSE = new HttpTransportSE(entryPoint);
		// Implicit types keep ksoap2 from writing xsi:type attributes on the serialized
		// properties.
		envelope.implicitTypes = true;
		// The SOAP action joins namespace and function with a slash: namespace "ns" and function
		// "Login" give "ns/Login".
		String method_namespace = namespace + "/" + funcName;
		SoapObject request = new SoapObject(namespace, funcName);
		if (params != null && params.size() > 0)
			for (int i = 0; i < params.size(); i++) {
				// Parameters are added in list order; a null or empty list sends a request with no
				// properties.
				request.addProperty(params.get(i).name, params.get(i).value);
			}

		// A single header element named by the session key carries the session text, or an empty
		// string when there is none.
		Element[] headers = new Element[1];
		headers[0] = new Element();
		headers[0].setName(RemoteClient.KEY_SESSION);

		headers[0].addChild(Node.TEXT, session == null ? "" : session);
		envelope.headerOut = headers;
		envelope.setOutputSoapObject(request);

		// invoke
		try {
			// Any transport failure returns ERROR_NO_RESPONSE at once, without reading the
			// envelope; the three catches differ only in their log message.
			httpTransportSE.call(method_namespace, envelope);
		} catch (SocketTimeoutException e) {
			System.out.println("### Attention ### | Socket Time Out. | Request "
					+ method_namespace + " Exception");
			soapCallResult = new SoapCallResult(RemoteCallResult.ERROR_NO_RESPONSE, "respon is null");
			return soapCallResult;
		} catch (NoRouteToHostException ex) {
			System.out
					.println("### Attention ### | Network Problem. Please check network first and then ping "
							+ EntryPoint.CURRENT_SERVER + ". ");
			soapCallResult = new SoapCallResult(RemoteCallResult.ERROR_NO_RESPONSE, "respon is null");
			return soapCallResult;
		} catch (Exception ex) {
			System.out.println("### Attention ### | Request "
					+ method_namespace + " ERROR | " + ex.getMessage()
					+ " | Exception Class: " + ex.getClass());
			soapCallResult = new SoapCallResult(RemoteCallResult.ERROR_NO_RESPONSE, "respon is null");
			return soapCallResult;
		}

		try {
			// A reply with no body value counts as no response. A SOAP fault maps to ERROR_FAULT
			// with its fault string, and any other read error maps to ERROR_READ.
			Object nodeObject = envelope.getResponse();
			if (nodeObject == null)
				soapCallResult = new SoapCallResult(RemoteCallResult.ERROR_NO_RESPONSE, "respon is null");
			else
				soapCallResult = new SoapCallResult(nodeObject);

		} catch (Exception ex) {
			System.out.println("############" + method_namespace
					+ "##############" + httpTransportSE.responseDump);
			if (ex instanceof SoapFault) {
				System.out.println("jdoe: "
						+ ((SoapFault) ex).faultstring);
				soapCallResult = new SoapCallResult(RemoteCallResult.ERROR_FAULT,
						((SoapFault) ex).faultstring);
			} else {
				System.out.println("jdoe: " + ex.getMessage());
				soapCallResult = new SoapCallResult(RemoteCallResult.ERROR_READ, ex.getMessage());
			}
		}

		return soapCallResult;
	}

	@Override
	protected void serverRedirect() {
		List<CallParam> list = new ArrayList<CallParam>();
		list.add(new CallParam("request_type", "webservice"));
		list.add(new CallParam("info", namespace + "/" + funcName));
		// Calls syncSoapCallFunc directly rather than syncCallFunc, so the lookup neither starts
		// another redirect nor overwrites the namespace and funcName fields. It runs with an empty
		// session, and its info parameter names the service being redirected.
		String strNmEntry = this
				.syncSoapCallFunc("",
						Settings.SOAP_ACTION_SERVER_CLOUD_GET_SERVER_NM,
						Settings.SOAP_ACTION_SERVER_CLOUD_GET_SERVER_METHOD,
						list).toString();

		// 记录被重定向之前的EP，为了显示日志
		String strServerTrave = entryPoint + "->";

		// strNmEntry is never null here, because toString maps a missing node to an empty string;
		// an error result from the lookup therefore lands in the else branch.
		if (strNmEntry != null && !strNmEntry.equals("")) {
			// 将当前Server的入口根据重定向服务返回的结果修改为新的入口
			entryPoint = EntryPoint.getEntryPoint(strNmEntry);
			// 关闭重定向功能
			setRedirectServer(false);
		} else {
			// 当重定向返回异常时，临时修改为该服务，待通道异常消除之后再行重定向操作
			entryPoint = EntryPoint.ALTERNATIVE_SERVICE_EP;
		}

		strServerTrave += entryPoint;
	}

}
