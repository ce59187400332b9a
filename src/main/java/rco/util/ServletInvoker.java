package rco.util;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

public class ServletInvoker {
  
  protected URL servletURL;
  
  /** Creates an invoker for the servlet at the given URL */
  public ServletInvoker(URL url) {
    servletURL = url;
  }
  
  /**
   * Perform call to servlet using get and name-value pairs is
   * form acceptable by URL (name1=value1&name2=value2)
   * @return the InputStream resulting from a GET to the servlet
   */
  public InputStream performGet(Properties params) {
    try {
      String qs = "";
      if (params != null) {
        qs = createQueryString(params);
      }
      URL url = null;
      if (qs != null && !qs.equals("")) {
        url = new URL(servletURL.toExternalForm() + "?" + qs);
      } else {
        url = new URL(servletURL.toExternalForm());
      }
      URLConnection uc = url.openConnection();
      uc.setUseCaches(false);
      return uc.getInputStream();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Perform a post to the servlet using name/value pairs
   * @return the InputStream resulting from a POST to the servlet
   */
  public InputStream performPost(Properties params) {
    try {
      URLConnection uc = servletURL.openConnection();
      uc.setUseCaches(false);
      uc.setDoInput(true);
      uc.setDoOutput(true);
      uc.setRequestProperty("Content-Type",
          "application/x-www-form-urlencoded");
      if (params != null) {
        DataOutputStream out =
            new DataOutputStream(uc.getOutputStream());
        try {
          String qs = createQueryString(params);
          out.writeBytes(qs);
          out.flush();
        } finally {
          out.close();
        }
      }
      return uc.getInputStream();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Convert a set of properties into a query string
   */
  protected String createQueryString(Properties params) {
    if (params == null) return null;
    StringBuffer qs = new StringBuffer();
    Enumeration e = params.propertyNames();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      String value = params.getProperty(key);
      qs.append(URLEncoder.encode(key) + "=" +
          URLEncoder.encode(value) +
          (e.hasMoreElements() ? "&" : ""));
    }
    return qs.toString();
  }
  
}
