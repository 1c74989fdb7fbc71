/*
 * Matches only the node at the last index the license allows, which is the connection limit minus
 * one. Example: a limit of 5 matches index 4. Without a limit, or for an element that is not a
 * node, nothing matches.
 */
package app.utils.connman;

class LastItemFilter implements Filter {
    final AbstractConnectionManager owner;

    LastItemFilter(AbstractConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public boolean matches(Object item) {
        if(owner.license.hasConnectionLimit() && item instanceof AbstractConnectionNode) {
            AbstractConnectionNode connection = (AbstractConnectionNode)item;
            return owner.license.indexOf(connection) == owner.license.getConnectionLimit() - 1;
        }

        return false;
    }
}
