/*
 * Stand-in for a UDDI v2 registry server, for trying and testing the browser on this machine.
 * It holds its entries in memory, loaded from a data file, and answers the SOAP calls that the
 * browser makes through UDDI4J: find_business, find_service, find_tModel, the get_...Detail
 * calls, get_authToken, discard_authToken and delete_business, delete_service, delete_tModel.
 * Errors come back as SOAP faults carrying a UDDI dispositionReport.
 */
package uddistub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.uddi4j.UDDIElement;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.request.FindBusiness;
import org.uddi4j.request.FindService;
import org.uddi4j.request.FindTModel;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.BusinessDetail;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessInfos;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceInfos;
import org.uddi4j.response.ServiceList;
import org.uddi4j.response.TModelDetail;
import org.uddi4j.response.TModelInfo;
import org.uddi4j.response.TModelInfos;
import org.uddi4j.response.TModelList;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.DiscoveryURL;
import org.uddi4j.util.DiscoveryURLs;
import org.uddi4j.util.IdentifierBag;
import org.uddi4j.util.KeyedReference;
import org.uddi4j.util.TModelBag;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UddiRegistryStandIn implements HttpHandler
{
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String OPERATOR = "stand-in";

	private Map businesses = new LinkedHashMap(); // businessKey -> BusinessEntity
	private Map tModels = new LinkedHashMap();    // tModelKey -> TModel
	private Set tokens = new HashSet();
	private String user;
	private String password;
	private HttpServer server;

	/**
	 * Serves /inquiry and /publish on localhost at the port (0 takes a free one).
	 */
	public UddiRegistryStandIn(int port, String dataFile, String user, String password) throws Exception {
		this.user = user;
		this.password = password;
		load(dataFile);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/inquiry", this);
		server.createContext("/publish", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Replaces what the registry holds with the businessEntity and tModel elements of the file.
	 */
	public synchronized void load(String dataFile) throws Exception {
		businesses.clear();
		tModels.clear();
		NodeList nodes = builder().parse(new File(dataFile)).getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				Element el = (Element)nodes.item(i);
				if (el.getLocalName().equals("businessEntity")) {
					BusinessEntity be = new BusinessEntity(el);
					businesses.put(be.getBusinessKey(), be);
				} else {
					TModel tm = new TModel(el);
					tModels.put(tm.getTModelKey(), tm);
				}
			}
		}
	}

	private static DocumentBuilder builder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}

	public void handle(HttpExchange exchange) throws IOException {
		Document reply;
		int status = 200;
		try {
			Element body = firstChild(builder().parse(exchange.getRequestBody()).getDocumentElement(), "Body");
			Element request = firstChild(body, null);
			boolean publish = exchange.getRequestURI().getPath().equals("/publish");
			reply = envelope(answer(request.getLocalName(), request, publish), null);
		} catch (Fault fault) {
			status = 500;
			reply = envelope(null, fault);
		} catch (Exception e) {
			throw new IOException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(out));
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, out.size());
		OutputStream os = exchange.getResponseBody();
		out.writeTo(os);
		os.close();
	}

	private synchronized UDDIElement answer(String call, Element request, boolean publish) throws Exception {
		// Find qualifiers and maxRows are never read here, so hits come back unsorted, in load
		// order, and are never truncated. A UDDI v2 registry honours qualifiers such as
		// exactNameMatch, caseSensitiveMatch and the sort orders, and may cut the list to maxRows.
		if (!publish && call.equals("find_business")) {
			FindBusiness find = new FindBusiness(request);
			BusinessInfos infos = new BusinessInfos();
			for (Iterator iter = businesses.values().iterator(); iter.hasNext();) {
				BusinessEntity be = (BusinessEntity)iter.next();
				if (names(be.getNameVector(), find.getNameVector()) && urls(be.getDiscoveryURLs(), find.getDiscoveryURLs())
						&& refs(be.getIdentifierBag(), find.getIdentifierBag()) && refs(be.getCategoryBag(), find.getCategoryBag())
						&& tModelKeys(services(be), find.getTModelBag())) {
					ServiceInfos serviceInfos = new ServiceInfos();
					for (Iterator svcs = services(be).iterator(); svcs.hasNext();) {
						serviceInfos.add(serviceInfo((BusinessService)svcs.next()));
					}
					BusinessInfo info = new BusinessInfo(be.getBusinessKey(), null, serviceInfos);
					info.setNameVector(be.getNameVector());
					infos.add(info);
				}
			}
			return new BusinessList(OPERATOR, infos);
		} else if (!publish && call.equals("find_service")) {
			FindService find = new FindService(request);
			String businessKey = empty(find.getBusinessKey()) ? null : find.getBusinessKey();
			if (businessKey != null && !businesses.containsKey(businessKey)) {
				throw new Fault(10210, "E_invalidKeyPassed", "Unknown businessKey " + businessKey);
			}
			ServiceInfos infos = new ServiceInfos();
			for (Iterator iter = allServices().iterator(); iter.hasNext();) {
				BusinessService bs = (BusinessService)iter.next();
				if ((businessKey == null || businessKey.equals(bs.getBusinessKey()))
						&& names(bs.getNameVector(), find.getNameVector()) && refs(bs.getCategoryBag(), find.getCategoryBag())
						&& tModelKeys(Collections.singletonList(bs), find.getTModelBag())) {
					infos.add(serviceInfo(bs));
				}
			}
			return new ServiceList(OPERATOR, infos);
		} else if (!publish && call.equals("find_tModel")) {
			FindTModel find = new FindTModel(request);
			Vector wanted = new Vector();
			if (find.getName() != null) {
				wanted.add(find.getName());
			}
			TModelInfos infos = new TModelInfos();
			for (Iterator iter = tModels.values().iterator(); iter.hasNext();) {
				TModel tm = (TModel)iter.next();
				Vector names = new Vector();
				names.add(tm.getName());
				if (names(names, wanted) && refs(tm.getIdentifierBag(), find.getIdentifierBag())
						&& refs(tm.getCategoryBag(), find.getCategoryBag())) {
					infos.add(new TModelInfo(tm.getTModelKey(), tm.getNameString()));
				}
			}
			return new TModelList(OPERATOR, infos);
		} else if (!publish && call.equals("get_businessDetail")) {
			BusinessDetail detail = new BusinessDetail(OPERATOR);
			detail.setBusinessEntityVector(lookup(businesses, texts(request, "businessKey")));
			return detail;
		} else if (!publish && call.equals("get_serviceDetail")) {
			Vector services = new Vector();
			for (Iterator iter = texts(request, "serviceKey").iterator(); iter.hasNext();) {
				services.add(findService((String)iter.next()));
			}
			ServiceDetail detail = new ServiceDetail(OPERATOR);
			detail.setBusinessServiceVector(services);
			return detail;
		} else if (!publish && call.equals("get_tModelDetail")) {
			return new TModelDetail(OPERATOR, lookup(tModels, texts(request, "tModelKey")));
		} else if (publish && call.equals("get_authToken")) {
			// Only the single user and password given to the constructor are accepted.
			if (!user.equals(request.getAttribute("userID")) || !password.equals(request.getAttribute("cred"))) {
				throw new Fault(10150, "E_unknownUser", "Unknown user or wrong password");
			}
			String token = "authToken:" + UUID.randomUUID();
			tokens.add(token);
			return new AuthToken(OPERATOR, token);
		} else if (publish && call.startsWith("d")) {
			// discard_authToken, delete_business, delete_service and delete_tModel
			Object authInfo = texts(request, "authInfo").get(0);
			// Any live token may delete any entry, and a token lives until it is discarded. A UDDI
			// v2 registry lets only the publisher who owns an entry delete it, and answers anyone
			// else with E_userMismatch.
			if (!tokens.contains(authInfo)) {
				throw new Fault(10120, "E_authTokenRequired", "Invalid or expired authInfo");
			}
			if (call.equals("discard_authToken")) {
				tokens.remove(authInfo);
			} else if (call.equals("delete_business")) {
				Vector keys = texts(request, "businessKey");
				lookup(businesses, keys);
				businesses.keySet().removeAll(keys);
			} else if (call.equals("delete_service")) {
				for (Iterator iter = texts(request, "serviceKey").iterator(); iter.hasNext();) {
					BusinessService bs = findService((String)iter.next());
					services((BusinessEntity)businesses.get(bs.getBusinessKey())).remove(bs);
				}
			} else if (call.equals("delete_tModel")) {
				// The tModel is removed outright, so a later get_tModelDetail for its key faults.
				// In UDDI v2, delete_tModel only hides the tModel from find_tModel, and it stays
				// retrievable through get_tModelDetail.
				Vector keys = texts(request, "tModelKey");
				lookup(tModels, keys);
				tModels.keySet().removeAll(keys);
			} else {
				throw new Fault(10050, "E_unsupported", call + " is not supported");
			}
			return null; // a dispositionReport of success
		}
		// The save_ calls and every other call not handled above end here as E_unsupported, where
		// a UDDI v2 registry carries them out.
		throw new Fault(10050, "E_unsupported", call + " is not supported at " + (publish ? "/publish" : "/inquiry"));
	}

	private BusinessService findService(String key) throws Fault {
		for (Iterator iter = allServices().iterator(); iter.hasNext();) {
			BusinessService bs = (BusinessService)iter.next();
			if (bs.getServiceKey().equals(key)) {
				return bs;
			}
		}
		throw new Fault(10210, "E_invalidKeyPassed", "Unknown key " + key);
	}

	private static ServiceInfo serviceInfo(BusinessService bs) {
		ServiceInfo info = new ServiceInfo(bs.getServiceKey(), bs.getBusinessKey());
		info.setNameVector(bs.getNameVector());
		return info;
	}

	private static List services(BusinessEntity be) {
		return be.getBusinessServices() == null ? new ArrayList() : be.getBusinessServices().getBusinessServiceVector();
	}

	private List allServices() {
		List all = new ArrayList();
		for (Iterator iter = businesses.values().iterator(); iter.hasNext();) {
			all.addAll(services((BusinessEntity)iter.next()));
		}
		return all;
	}

	/** The entries of the keys, in their order; an unknown key is a UDDI error. */
	private static Vector lookup(Map entries, Vector keys) throws Fault {
		Vector found = new Vector();
		for (Iterator iter = keys.iterator(); iter.hasNext();) {
			String key = (String)iter.next();
			if (!entries.containsKey(key)) {
				throw new Fault(10210, "E_invalidKeyPassed", "Unknown key " + key);
			}
			found.add(entries.get(key));
		}
		return found;
	}

	/**
	 * Some name matches some pattern: left-most and case-insensitive, with % matching any run of
	 * characters, and the language too where the pattern gives one. No patterns match everything.
	 */
	private static boolean names(Vector names, Vector patterns) {
		if (patterns == null || patterns.isEmpty()) {
			return true;
		}
		for (Iterator iter = patterns.iterator(); iter.hasNext();) {
			Name pattern = (Name)iter.next();
			String[] parts = pattern.getText().split("%", -1);
			StringBuffer regex = new StringBuffer();
			for (int i = 0; i < parts.length; i++) {
				regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
			}
			Pattern p = Pattern.compile(regex + ".*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			for (Iterator nameIter = names.iterator(); nameIter.hasNext();) {
				Name name = (Name)nameIter.next();
				if (p.matcher(name.getText()).matches() && (empty(pattern.getLang()) || pattern.getLang().equalsIgnoreCase(name.getLang()))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Some discovery URL of the entry is one asked for, with its use type where one is given. */
	private static boolean urls(DiscoveryURLs have, DiscoveryURLs wanted) {
		if (wanted == null) {
			return true;
		}
		for (Iterator iter = wanted.getDiscoveryURLVector().iterator(); iter.hasNext();) {
			DiscoveryURL url = (DiscoveryURL)iter.next();
			for (int i = 0; have != null && i < have.size(); i++) {
				if (have.get(i).getText().equals(url.getText()) && (empty(url.getUseType()) || url.getUseType().equals(have.get(i).getUseType()))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The keyed references of a category or identifier bag. */
	private static Vector keyedReferences(UDDIElement bag) {
		return bag == null ? new Vector()
			: bag instanceof CategoryBag ? ((CategoryBag)bag).getKeyedReferenceVector() : ((IdentifierBag)bag).getKeyedReferenceVector();
	}

	/**
	 * Every keyed reference asked for is carried: same value, and same tModelKey and key name
	 * where they are given. No bag asked for matches everything.
	 */
	private static boolean refs(UDDIElement have, UDDIElement wanted) {
		if (wanted == null) {
			return true;
		}
		for (Iterator iter = keyedReferences(wanted).iterator(); iter.hasNext();) {
			KeyedReference ref = (KeyedReference)iter.next();
			boolean found = false;
			for (Iterator refs = keyedReferences(have).iterator(); refs.hasNext();) {
				KeyedReference kr = (KeyedReference)refs.next();
				found |= ref.getKeyValue().equals(kr.getKeyValue())
					&& (empty(ref.getTModelKey()) || ref.getTModelKey().equalsIgnoreCase(kr.getTModelKey()))
					&& (empty(ref.getKeyName()) || ref.getKeyName().equals(kr.getKeyName()));
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/** Every tModelKey of the bag is implemented by a binding template of one of the services. */
	private static boolean tModelKeys(List services, TModelBag bag) {
		if (bag == null) {
			return true;
		}
		Set have = new HashSet();
		for (Iterator iter = services.iterator(); iter.hasNext();) {
			BusinessService bs = (BusinessService)iter.next();
			for (int i = 0; bs.getBindingTemplates() != null && i < bs.getBindingTemplates().size(); i++) {
				BindingTemplate bt = bs.getBindingTemplates().get(i);
				for (int j = 0; bt.getTModelInstanceDetails() != null && j < bt.getTModelInstanceDetails().size(); j++) {
					TModelInstanceInfo info = bt.getTModelInstanceDetails().get(j);
					have.add(info.getTModelKey().toLowerCase());
				}
			}
		}
		for (Iterator iter = bag.getTModelKeyStrings().iterator(); iter.hasNext();) {
			if (!have.contains(((String)iter.next()).toLowerCase())) {
				return false;
			}
		}
		return true;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static Vector texts(Element parent, String localName) {
		Vector texts = new Vector();
		NodeList nodes = parent.getElementsByTagNameNS("*", localName);
		for (int i = 0; i < nodes.getLength(); i++) {
			texts.add(nodes.item(i).getTextContent().trim());
		}
		return texts;
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element)n;
			}
		}
		return null;
	}

	/** The reply: the result, or else a dispositionReport of the fault or of success. */
	private static Document envelope(UDDIElement result, Fault fault) throws IOException {
		try {
			Document doc = builder().newDocument();
			Element env = (Element)doc.appendChild(doc.createElementNS(SOAP, "soapenv:Envelope"));
			Element parent = (Element)env.appendChild(doc.createElementNS(SOAP, "soapenv:Body"));
			if (result != null) {
				result.saveToXML(parent);
				return doc;
			}
			if (fault != null) {
				parent = (Element)parent.appendChild(doc.createElementNS(SOAP, "soapenv:Fault"));
				parent.appendChild(doc.createElement("faultcode")).setTextContent("soapenv:Client");
				parent.appendChild(doc.createElement("faultstring")).setTextContent("Client Error");
				parent = (Element)parent.appendChild(doc.createElement("detail"));
			}
			// UDDI4J finds a fault's dispositionReport by its name without a prefix
			Element report = (Element)parent.appendChild(doc.createElementNS(UDDIElement.XMLNS, "dispositionReport"));
			report.setAttribute("generic", "2.0");
			report.setAttribute("operator", OPERATOR);
			Element res = (Element)report.appendChild(doc.createElementNS(UDDIElement.XMLNS, "result"));
			res.setAttribute("errno", fault == null ? "0" : String.valueOf(fault.errno));
			Element info = (Element)res.appendChild(doc.createElementNS(UDDIElement.XMLNS, "errInfo"));
			info.setAttribute("errCode", fault == null ? "E_success" : fault.errCode);
			info.setTextContent(fault == null ? "" : fault.getMessage());
			return doc;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	static class Fault extends Exception {
		int errno;
		String errCode;

		Fault(int errno, String errCode, String text) {
			super(text);
			this.errno = errno;
			this.errCode = errCode;
		}
	}

	/**
	 * Settings: uddi.port (8099), uddi.data (stubs/registry-data.xml), uddi.user (demo) and
	 * uddi.password (demo-password), as system properties.
	 */
	public static void main(String[] args) throws Exception {
		UddiRegistryStandIn registry = new UddiRegistryStandIn(Integer.getInteger("uddi.port", 8099).intValue(),
				System.getProperty("uddi.data", "stubs/registry-data.xml"),
				System.getProperty("uddi.user", "demo"), System.getProperty("uddi.password", "demo-password"));
		System.out.println("UDDI registry stand-in at http://localhost:" + registry.getPort() + "/inquiry and /publish");
	}
}
