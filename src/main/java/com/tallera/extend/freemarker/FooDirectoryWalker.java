/*
 * Collects the files under a start directory, at any depth, into a list through the commons-io
 * DirectoryWalker. handleDirectory returns true, so every directory the filter accepts is entered,
 * and handleFile adds each file reached. If the walk throws IOException, the error is logged and
 * the files gathered up to that point are returned.
 */
package com.tallera.extend.freemarker;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.DirectoryWalker;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FooDirectoryWalker extends DirectoryWalker<File>{
	private static final Logger LOG = LoggerFactory.getLogger(FooDirectoryWalker.class);
	FooDirectoryWalker(FileFilter filter) {
		// A depth limit of -1 means there is no depth limit.
		super(filter, -1);
	}

	FooDirectoryWalker(IOFileFilter directoryFilter, IOFileFilter fileFilter) {
		super(directoryFilter, fileFilter, -1);
	}
	List<File> collect(File startDirectory){
		List<File> results = new ArrayList<File>();
		try {
			walk(startDirectory, results);
		} catch (IOException e) {
			LOG.error(getClass().getSimpleName()+"发生错误",e);
		}
		return results;
	}
	@Override
	protected boolean handleDirectory(File directory, int depth, Collection<File> results) throws IOException{
		// Returning false here would skip the directory and everything below it.
		return true;
	}
	@Override
	protected void handleFile(File file, int depth,Collection<File> results) throws IOException {
		results.add(file);
	}

}
