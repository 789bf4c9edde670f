package unnamed;

/**
* Constants that define the local path locations on the device.
*/
public final class ResourcePaths{

/**
* Resource file locations relative to the root path, without extension.
*/
public static final String paths[] =
{
	/*0*/ "/empty",
	/*1*/ "/theme", 
	/*2*/ "/dealingcards", 
	/*3*/ "/cashregister", 
	/*4*/ "/failure"
}; // end resources


} // end class ResourcePaths
