package com.kqgeo;

/**
 * Stand-in for the outside licence library (KqgeoListener.jar) that KqAuthorizeFilter loads by
 * name. It is on the test classpath only and, like a licence server that cannot be reached,
 * always refuses.
 */
public class KanqLic {

	public boolean CheckLicence(String licenceFile, int licenceKey, boolean showMessage) {
		return false;
	}
}
