/*
 * Install request for bundled resources; it carries no URI, path or size.
 */
package com.garmin.autooem.update;

/**
 * img_rsrc install request
 */
public class InstallReqRsrc extends InstallReq
{
	private static final long serialVersionUID = 616911205784245362L;
}
