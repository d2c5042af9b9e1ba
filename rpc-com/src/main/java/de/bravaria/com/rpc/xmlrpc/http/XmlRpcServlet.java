/*
 * Receives XML-RPC calls over HTTP POST, parses the request body, and passes the method name,
 * parameters and a caller URL to a new XmlRpcRequestExecutor that looks up targets in the shared
 * RpcObjectRegistry. Authentication is optional: a converter set directly takes precedence over a
 * factory, which can come from the static creator or from the servlet init parameter
 * authConverterFactory. A failure during parsing or execution becomes an XML-RPC fault response,
 * so the client receives HTTP 200 with XML in both cases. Only errors while writing the response
 * escape as exceptions.
 */
package de.bravaria.com.rpc.xmlrpc.http;

import de.bravaria.com.rpc.RpcException;
import de.bravaria.com.rpc.common.authentication.RpcAuthToken;
import de.bravaria.com.rpc.common.authentication.RpcAuthTokenConverter;
import de.bravaria.com.rpc.common.authentication.RpcAuthTokenConverterFactory;
import de.bravaria.com.rpc.server.RequestExecutor;
import de.bravaria.com.rpc.server.RpcObjectRegistry;
import de.bravaria.com.rpc.xmlrpc.XmlRpcRequestExecutor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet that executes XML-RPC calls received via HTTP POST.
 */
public class XmlRpcServlet extends HttpServlet {

	private Log log = LogFactory.getLog(XmlRpcServlet.class);

	/**
	 * Set by enableAuthentication; when non-null it is used for every request and the factory is
	 * not consulted.
	 */
	private RpcAuthTokenConverter<? super URL, ? extends RpcAuthToken> authTokenConverter;

	/**
	 * Asked for a converter on each request, but only when no direct converter is set.
	 */
	private RpcAuthTokenConverterFactory<? super URL> authTokenConverterFactory;

	private RpcObjectRegistry registry;

	private static final long serialVersionUID = 797591838488962107L;

	public XmlRpcServlet() {
		super();
	}

	public static XmlRpcServlet createWithAuthenticationEnabled(
			RpcAuthTokenConverterFactory<? super URL> authTokenConverterFactory) {
		XmlRpcServlet xmlRpcServlet = new XmlRpcServlet();
		xmlRpcServlet.authTokenConverterFactory = authTokenConverterFactory;
		return xmlRpcServlet;
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		// A blank or absent parameter leaves any factory from createWithAuthenticationEnabled in
		// place; a non-blank one replaces it.
		String factoryClassName = config.getInitParameter("authConverterFactory");
		if (StringUtils.isNotBlank(factoryClassName)) {
			createAuthTokenConverterFactory(factoryClassName);
		}
		super.init(config);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		if( log.isTraceEnabled() ){
			log.trace("URI: " + req.getRequestURI());
			log.trace("Query: " + req.getQueryString());
			log.trace("Type: " + req.getContentType());
			log.trace("Host: " + req.getRemoteHost());
			log.trace("Length: " + req.getContentLength());
		}
		HttpXmlRpcResponse res;
		// A new executor is made per request, so concurrent POSTs share no executor state; it is
		// created before the try so the catch block can use it to convert exceptions.
		RequestExecutor<URL> executor = new XmlRpcRequestExecutor();
		try {
			// 1. execute invocation
			executor.setAuthTokenConverter(getAuthTokenConverter());
			executor.setServerObjectRegistry( registry );
			HttpXmlRpcObjectParser parser = new HttpXmlRpcObjectParser();
			HttpXmlRpcRequest httpRequest = parser
					.parseStreamAsServer(req.getInputStream());
			Object returnValue = executor.execute(httpRequest.getMethodName(),
					httpRequest.getParameters(), determineUrlFromCaller(req));

			// 2. create a response object for the result
			res = HttpXmlRpcResponse.createOutgoingResponse(returnValue);
		} catch (Exception e) {
			log.warn("The RPC procedure call could not be completed.", e);
			// Covers parse errors, authentication setup failures from getAuthTokenConverter and
			// failures inside the call; the executor maps each one to the code and message used in
			// the fault.
			RpcException rpcException = executor.convertExceptionToRpcException(e);
			res = HttpXmlRpcResponse.createOutgoingFaultResponse(rpcException.getCode(),
					rpcException.getMessage());
		}

		// 3. Send xml response
		try {
			if (log.isTraceEnabled()) {
				log.trace("Sending xml-rpc result: " + res.toXml());
			}
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.setContentType("text/xml");
			// The XML is sent as UTF-8 bytes.
			resp.getOutputStream().write(res.toXml().getBytes(StandardCharsets.UTF_8));
			resp.setContentLength(res.toXml().getBytes(StandardCharsets.UTF_8).length);
			resp.getOutputStream().flush();
			resp.getOutputStream().close();

		} catch (IOException e) {
			// Write failures are logged and rethrown to the container, because no fault response
			// can be sent at this point.
			logException("Sending response failed", e);
			throw e;
		} catch (RuntimeException e) {
			logException("Sending response failed", e);
			throw e;
		}
	}

	/**
	 * Uses the callback URL from the request parameters, falling back to the
	 * remote host of the request.
	 */
	private static URL determineUrlFromCaller(HttpServletRequest request) {
		// Example: if the parameters carry no callback host, a plain HTTP request from host h
		// yields type http, host h and path "/"; an HTTPS request yields https instead.
		URL callerUrl = URL.createCallbackUrlFromRequestParameters(request
				.getParameterMap());
		if (StringUtils.isEmpty(callerUrl.getHost())) {
			callerUrl
					.setType(request.isSecure() ? URL.Protocol.https : URL.Protocol.http);
			callerUrl.setHost(request.getRemoteHost());
			callerUrl.setPath("/");
		}

		return callerUrl;
	}

	private void logException(String messagePrefix, Exception e) {
		// Logs the full stack trace only when debug logging is on; otherwise it logs one info line
		// with the message.
		if (log.isDebugEnabled()) {
			log.warn(messagePrefix, e);
		} else {
			log.info(messagePrefix + ": " + e.getMessage());
		}
	}

	/**
	 * The named class needs a public no-argument constructor; any failure to load, instantiate or
	 * cast it aborts servlet initialisation with a ServletException.
	 */
	private void createAuthTokenConverterFactory(String className) throws ServletException {
		try {
			Class<?> clazz = Class.forName(className);
			authTokenConverterFactory = (RpcAuthTokenConverterFactory) clazz
					.newInstance();
		} catch (Exception e) {
			log.error("Could not create auth token converter factory: "
					+ className);
			throw new ServletException("Could not create auth token converter factory: "
					+ className, e);
		}
	}

	/**
	 * Returns null when authentication is disabled. A factory converter must accept URL as its
	 * transport type, otherwise the request fails with RpcException code 3, as it also does when
	 * the factory yields null.
	 */
	private RpcAuthTokenConverter<? super URL, ? extends RpcAuthToken> getAuthTokenConverter()
			throws RpcException {
		if (authTokenConverter != null) {
			return authTokenConverter;
		} else if (authTokenConverterFactory != null) {
			RpcAuthTokenConverter<? super URL, ? extends RpcAuthToken> converter = authTokenConverterFactory
					.getConverter();
			if (converter == null) {
				throw new RpcException(3,
						"No auth token converter could be obtained from factory");
			}
			if (converter.getTransportType()
					.isAssignableFrom(URL.class)) {
				return converter;
			} else {
				throw new RpcException(
						3,
						"The auth token converter for type "
								+ converter.getTransportType().getName()
								+ " cannot be used to convert transport tokens of type "
								+ URL.class.getName());
			}
		} else {
			return null;
		}
	}

	public void enableAuthentication(
			RpcAuthTokenConverter<? super URL, ? extends RpcAuthToken> authTokenConverter) {
		this.authTokenConverter = authTokenConverter;
	}

	public boolean isAuthenticationEnabled() {
		return authTokenConverter != null || authTokenConverterFactory != null;
	}

	public void disableAuthentication() {
		authTokenConverter = null;
		authTokenConverterFactory = null;
	}

	public RpcObjectRegistry getRegistry() {
		return registry;
	}

	public void setRegistry(RpcObjectRegistry registry) {
		this.registry = registry;
	}

}
