/*
 * Sets download headers on a servlet response: it advertises byte ranges, sets Content-disposition
 * to inline or attachment with an encoded file name, and sets the content type. Outside the class,
 * instances are made only through the static of method, and their settings are final.
 */
package com.tallera.support.render;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class DefaultFileAndInputStreamResponseConfigure implements IResponseConfigure {
    
    private final String downloadFileName; 
    private final String contentType; // pdf "application/pdf" //
	private final boolean isInline;
    
    private DefaultFileAndInputStreamResponseConfigure(final String downloadFileName, final String contentType, final boolean isInline){
    	this.downloadFileName = downloadFileName;
    	// A null content type falls back to application/octet-stream, the generic binary type, so
    	// a content type is always set.
    	this.contentType = contentType!=null?contentType:"application/octet-stream";
    	this.isInline = isInline;
    }
    
    private DefaultFileAndInputStreamResponseConfigure(final String downloadFileName, final String contentType){
    	this(downloadFileName, contentType, false);
    }
    
    static IResponseConfigure of(final String downloadFileName, final String contentType, final boolean isInline) {
    	return new DefaultFileAndInputStreamResponseConfigure(downloadFileName, contentType, isInline);
    }
	
	@Override
	public void config(HttpServletRequest request, HttpServletResponse response) {
		// Tells clients that byte-range requests are accepted.
		response.setHeader("Accept-Ranges", "bytes");
		
        // Whatever FileRender.encodeFileName returns for this request is appended right after
        // "inline; " or "attachment; " with nothing added.
        String finalDownloadFileName = FileRender.encodeFileName(request, downloadFileName);
        
        // inline asks the browser to display the content, while attachment asks it to save the
        // file.
        if(isInline) {
        	response.setHeader("Content-disposition", "inline; "+finalDownloadFileName);
        }else {
        	response.setHeader("Content-disposition", "attachment; "+finalDownloadFileName);
        }
		response.setContentType(contentType);
	}

}
