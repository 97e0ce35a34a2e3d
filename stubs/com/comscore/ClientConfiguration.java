// Stand-in for comScore analytics: base of a client configuration.
package com.comscore;

public abstract class ClientConfiguration {
}
