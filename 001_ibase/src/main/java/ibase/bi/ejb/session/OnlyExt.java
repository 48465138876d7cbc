/*
 * Filename filter accepting names that end, case-sensitively, with a dot plus the constructor's
 * extension.
 */
package ibase.bi.ejb.session;

import java.io.File;
import java.io.FilenameFilter;

class OnlyExt implements FilenameFilter 
{ 
    String ext; 
	
    public OnlyExt(String ext) 
    { 
        this.ext = "." + ext; 
    } 

    public boolean accept(File dir, String name) 
    { 
        return name.endsWith(ext); 
    } 
}
