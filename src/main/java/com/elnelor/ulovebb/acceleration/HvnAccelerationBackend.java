/*
 * Adapts the guest session and the native Mobile client to AccelerationEngine.Backend:
 * control-plane calls go to GuestAccelerationSession, while create wraps one Client per node as a
 * Core.
 */
package com.elnelor.ulovebb.acceleration;

import android.content.Context;

import mobile.Client;
import mobile.Mobile;

final class HvnAccelerationBackend implements AccelerationEngine.Backend {
    private final AccelerationEngineConfig config; private final GuestAccelerationSession guest;
    HvnAccelerationBackend(Context context, AccelerationEngineConfig config) {
        this.config = config; this.guest = new GuestAccelerationSession(new AccelerationControlPlane(config), GuestAccelerationSession.encryptedStore(context), config);
    }
    /**
     * Only the exceptions matter here; the available byte count is discarded.
     */
    public void summary() throws Exception { guest.summary(); }
    /**
     * A node fixed in the config takes precedence, so bootstrap is called only when none is set.
     */
    public AccelerationNode node() throws Exception { return config.node != null ? config.node : guest.bootstrap(); }
    public GuestAccelerationSession.Ticket ticket() throws Exception { return guest.ticket(); }
    public AccelerationEngine.Core create(AccelerationNode node) throws Exception {
        Client client = Mobile.newClient(node.address, node.serverName, node.psk, false);
        return new AccelerationEngine.Core() {
            public void ticket(GuestAccelerationSession.Ticket ticket) throws Exception { client.setTicket(ticket.value, ticket.expires); }
            public int start() throws Exception { client.startSocks5("127.0.0.1:0"); String address = client.socks5Addr(); return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)); }
            public boolean rejected() { return client.lastTicketRejected(); }
            public boolean needsRefresh() { return client.needsTicketRefresh(); }
            public void reset() { client.resetSession(); }
            public void stop() { client.stop(); }
        };
    }
}
