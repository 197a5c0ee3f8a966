/*
 * Prints the fixed version string to standard output when run as a program.
 */
package air.com.differencegames.ho20k;

public class GetVersionCode
{
	public static void main(String[] args)
	{
		String ver = "1.3.14";
		
		System.out.println(ver);
	}
}
