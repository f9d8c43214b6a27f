// Stand-in for the host (REST, in Restlet 1.1 shapes): the host program is not served here.
package org.restlet;

public class Context
{
}
