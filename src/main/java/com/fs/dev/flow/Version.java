/*
 * Reports this class's qualified name followed by a fixed revision tag and newline.
 */
package com.fs.dev.flow;

import com.fs.interfaces.VersionInterface;

public class Version implements VersionInterface {
	public String fetchVersion() {
		return this.getClass().getName() + "=$Revision: FS-20151015-083500 $\n";
	}

}
