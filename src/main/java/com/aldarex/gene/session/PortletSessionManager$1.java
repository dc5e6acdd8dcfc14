/*
 * Package-private class with no fields, constructors or methods declared.
 */
package com.aldarex.gene.session;

class PortletSessionManager$1
{
}
