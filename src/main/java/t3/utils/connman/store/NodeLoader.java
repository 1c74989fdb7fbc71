/*
 * Gives NodeXmlConverter's field reading the node it must fill: createLoader makes one loader per
 * read element around a new node, and convertField reaches that node through getSettings.
 */
package t3.utils.connman.store;

import app.utils.connman.AbstractConnectionNode;
import app.utils.connman.ConnectionLoader;
import app.utils.connman.ConnectionXmlConverter;

/**
 * Fills one new node while its XML is read.
 */
class NodeLoader extends ConnectionLoader {
    private final AbstractConnectionNode node;

    NodeLoader(ConnectionXmlConverter owner, String versionString, AbstractConnectionNode node) {
        super(owner, versionString);
        this.node = node;
    }

    @Override
    public AbstractConnectionNode getSettings() {
        return node;
    }
}
