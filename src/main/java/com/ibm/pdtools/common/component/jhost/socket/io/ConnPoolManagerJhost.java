package com.ibm.pdtools.common.component.jhost.socket.io;

import com.ibm.pdtools.common.component.jhost.comms.CommunicationException;
import com.ibm.pdtools.common.component.jhost.comms.PDContext;
import com.ibm.pdtools.common.component.jhost.core.model.IPDConnectEndpoint;
import com.ibm.pdtools.common.component.jhost.core.model.IPDHost;
import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;
import com.ibm.pdtools.common.component.jhost.registery.EListener;
import com.ibm.pdtools.common.component.jhost.registery.EntityEvent;
import com.ibm.pdtools.common.component.jhost.registery.EntityEventType;
import com.ibm.pdtools.common.component.jhost.registery.RegistryLocator;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ConnPoolManagerJhost
{
	public static final String			IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE	= "(C) Copyright Example Corp. 2013. All rights reserved.";

	
	/**
	 * Eager singleton, built at class load. The constructor is public and each instance registers
	 * its own host-removal listener, so every extra instance adds another listener.
	 */
	private static ConnPoolManagerJhost	instance								= new ConnPoolManagerJhost();
	public static ConnPoolManagerJhost instance() {
		return instance;
	}
	
	private static final PDLoggerJhost	logger									= PDLoggerJhost
																						.get(ConnPoolManagerJhost.class);

	/**
	 * The monitor of this map guards both conns and currentConnAttempts; every access to either
	 * map here is inside synchronized (conns).
	 */
	private Map<IPDConnectEndpoint, Set<CommonConnectionJhost>> conns = new HashMap<IPDConnectEndpoint, Set<CommonConnectionJhost>>();

	/**
	 * Holds one entry per endpoint while a new connection is being made outside the lock. A second
	 * attempt for the same endpoint replaces the first one's monitor.
	 */
	protected final Map<IPDConnectEndpoint, IHowIsGoing> currentConnAttempts = new HashMap<IPDConnectEndpoint, IHowIsGoing>();

	public ConnPoolManagerJhost() {
		//Register listener so that whenever a host is removed, all connections associated to the host will be closed
		RegistryLocator.instance().getHostRegistry().addListener(new EListener<EntityEvent<IPDHost>>() {
			@Override
			public void onEvent(EntityEvent<IPDHost> event) {
				// Only REMOVED events close connections; other event types are ignored.
				if (event.getType() == EntityEventType.REMOVED) {
					IPDHost entity = event.getEntity();
					closeAllConnections(entity);
				}
			}
		});
	}

	public boolean hasConnectionInUse(IPDHost pdHost) {
		Objects.requireNonNull(pdHost, "Please provide a non-null pdHost.");
		//loop through all connections and return true if any of them are locked
		synchronized (conns) {
			
			Set<IPDConnectEndpoint> endPoints = conns.keySet();
			for (IPDConnectEndpoint endpoint : endPoints) {
				Set<CommonConnectionJhost> systemConnections = conns.get(endpoint);
				if (systemConnections != null) {
					for (CommonConnectionJhost connection : systemConnections) {
						// Matches connections by host across all endpoints. getSystem() must not
						// return null.
						if (connection.getSystem().equals(pdHost)) {
							if (connection.isLocked()) {
								logger.trace("hasConnectionInUse() detected locked connection so returning true: " + connection);
								return true;
							}	
						}
						
					}
				}
			}
			
			// An attempt in progress on any endpoint counts as in use, even one for another host.
			boolean connectionBeingMade = (currentConnAttempts.size() > 0);
			if (connectionBeingMade) {
				logger.trace("hasConnectionInUse() detected connection attempt in progress so returning true; num connections in progress: "
					+ currentConnAttempts.size());
			}
			return connectionBeingMade;
		}
	}
	
	public boolean hasConnectionInUse(IPDConnectEndpoint endpoint) {
		Objects.requireNonNull(endpoint, "Please provide a non-null endpoint.");
		// loop through all connections and return true if any of them are locked
		synchronized (conns) {

			Set<CommonConnectionJhost> systemConnections = conns.get(endpoint);
			if (systemConnections != null) {
				for (CommonConnectionJhost connection : systemConnections) {
					if (connection.isLocked()) {
						logger.trace("hasConnectionInUse() detected locked connection so returning true: "
								+ connection);
						return true;
					}
				}
			}

			boolean connectionBeingMade = (currentConnAttempts.size() > 0);
			if (connectionBeingMade) {
				logger.trace("hasConnectionInUse() detected connection attempt in progress so returning true; num connections in progress: "
						+ currentConnAttempts.size());
			}
			return connectionBeingMade;
		}
	}

	public void closeAllConnectionsForEndpoint(IPDConnectEndpoint endpoint) {
		synchronized (conns) {
			for (Map.Entry<IPDConnectEndpoint, Set<CommonConnectionJhost>> entry : conns
					.entrySet()) {
				if (entry.getKey().equals(endpoint)) {
					for (CommonConnectionJhost c : entry.getValue()) {
						c.forceConnectionClose();
					}
				}
			}
			for (final Map.Entry<IPDConnectEndpoint, IHowIsGoing> entry : currentConnAttempts
					.entrySet()) {
				// An attempt made without a monitor can't be cancelled
				if (entry.getKey().equals(endpoint) && entry.getValue() != null) {
					entry.getValue().setCanceled(true);
				}
			}

			logger.trace("Cancelled all (" + currentConnAttempts.size()
					+ ") in progress connection attempts for endpoint "
					+ endpoint);

			// Attempts for other endpoints stay tracked
			currentConnAttempts.remove(endpoint);

		}
	}

	public void closeAllConnections(IPDHost pdHost) {
		if (pdHost == null) {
			logger.trace("Was Passed a null host...");
		}
		synchronized (conns) {
			for (Map.Entry<IPDConnectEndpoint, Set<CommonConnectionJhost>> entry : conns
					.entrySet()) {
				for (CommonConnectionJhost aCommonConnection : entry
						.getValue()) {
					// With a null pdHost, equals(null) is false, so no connection matches. The
					// pending attempts are still cleared below.
					if (aCommonConnection.getSystem().equals(pdHost)) {
						aCommonConnection.forceConnectionClose();
					}
				}
			}
			for (final Map.Entry<IPDConnectEndpoint, IHowIsGoing> entry : currentConnAttempts
					.entrySet()) {
				if (entry.getKey().endPointPDHost(pdHost) && entry.getValue() != null) {
					entry.getValue().setCanceled(true);
				}
			}

			logger.trace("Cancelled all ("
					+ currentConnAttempts.size()
					+ ") in progress connection attempts for system "
					+ ((pdHost == null) ? "null" : pdHost.toString()));

			// Attempts for other hosts stay tracked
			currentConnAttempts.keySet().removeIf(endpoint -> endpoint.endPointPDHost(pdHost));

		}
	}

	public CommonConnectionJhost getConnection(IPDHost pdHost,
			IPDConnectEndpoint endpoint, IHowIsGoing howIsGoing)
			throws InterruptedException, CommunicationException {
		return getConnection(pdHost, endpoint, null, howIsGoing);
	}

	public CommonConnectionJhost getConnection(IPDHost pdHost,
			IPDConnectEndpoint endpoint, PDContext pdContext,
			IHowIsGoing howIsGoing) throws InterruptedException,
			CommunicationException {

		logger.debug("New connection request arrived for endpoint "
				+ ((endpoint == null) ? "null" : endpoint) + " on system "
				+ ((pdHost == null) ? "null" : pdHost.toString()));
		Objects.requireNonNull(endpoint, "Please specify a non-null endpoint.");

		CommonConnectionJhost chosenConnection = null;

		// loop through all existing connections for host and see if we can
		// re-use one
		synchronized (conns) {
			Set<CommonConnectionJhost> systemConnections = getConnectionsForEndpoint(endpoint);
			Set<CommonConnectionJhost> deadConnections = new HashSet<CommonConnectionJhost>();

			logger.trace("Doing cleanup: there are "
					+ systemConnections.size() + " connections for endpoint"
					+ ((endpoint == null) ? "null" : endpoint) + " on system "
					+ ((pdHost == null) ? "null" : pdHost.toString()));

			// The loop stops as soon as a connection is chosen, so connections after it are not
			// checked for death on this call.
			for (Iterator<CommonConnectionJhost> iterator = systemConnections
					.iterator(); chosenConnection == null
					&& iterator.hasNext();) {
				CommonConnectionJhost systemConnection = iterator.next();
				logger.trace(endpoint.toString() + "-->" + systemConnection);

				// skip connections that are in use
				if (!systemConnection.isLocked()) {
					// check if the connection is still open
					if (systemConnection.isClosed(howIsGoing)) {
						deadConnections.add(systemConnection);
					}
					// a connection with no pending bytes can be re-used;
					// -1 or pending bytes mark it as dead. bytesAvailable closes a connection
					// with pending bytes, so it is asked once.
					else if (systemConnection.bytesAvailable(howIsGoing) == 0) {
						if (chosenConnection == null) {
							chosenConnection = systemConnection;
						}
					} else {
						deadConnections.add(systemConnection);
					}
				}

			}
			// Dead connections are removed after the loop to avoid a
			// ConcurrentModificationException, and closed. For example, 5 before and 2 dead leaves 3.
			int totalBefore = systemConnections.size();
			int deadTotal = deadConnections.size();
			systemConnections.removeAll(deadConnections);
			for (CommonConnectionJhost deadConnection : deadConnections) {
				deadConnection.forceConnectionClose();
			}
			logger.trace("Cleanup completed: active connection before: "
					+ totalBefore + " Dead connection: " + deadTotal
					+ " Active connection after: " + systemConnections.size());

			// if we found one then locked it and return
			if (chosenConnection != null) {
				logger.debug("Found an existing connection for re-use for endpoint "
						+ ((endpoint == null) ? "null" : endpoint)
						+ " on system "
						+ ((pdHost == null) ? "null" : pdHost.toString()));
				// Locked while conns is still held, so no other thread can pick the same
				// connection between the choice and the lock.
				chosenConnection.lock();
				return chosenConnection;
			} else {
				// setup this endpoint in currentConnAttempts
				currentConnAttempts.put(endpoint, howIsGoing);
			}
		}

		// no re-usable connection, so make a new one on this thread
		logger.debug("No re-useable connection available for endpoint "
				+ ((endpoint == null) ? "null" : endpoint) + " on system "
				+ ((pdHost == null) ? "null" : pdHost.toString())
				+ ". Establishing new connection.");
		// The connect runs outside the lock so other threads are not blocked by a slow connect.
		// The currentConnAttempts entry made above lets the close methods cancel it through
		// setCanceled.
		try {
			chosenConnection = endpoint.getNewConnection(pdHost, pdContext,
					howIsGoing);
		} catch (CommunicationException | InterruptedException | RuntimeException e) {
			// A failed attempt is no longer in progress
			synchronized (conns) {
				currentConnAttempts.remove(endpoint);
			}
			throw e;
		}

		// make sure we got a connection
		if (chosenConnection == null) {
			synchronized (conns) {
				// Drop the attempt entry so hasConnectionInUse stops reporting it. Callers must
				// handle a null return.
				currentConnAttempts.remove(endpoint);
			}
			return null;
		}
		// Locked before it is added to the pool, so a concurrent getConnection never sees it as
		// free.
		chosenConnection.lock();

		logger.debug("Got a new connection and set compiler options for endpoint "
				+ ((endpoint == null) ? "null" : endpoint)
				+ " on system "
				+ ((pdHost == null) ? "null" : pdHost.toString()));

		// now add it to our list of managed connections
		synchronized (conns) {
			logger.debug("Just about to finish returning a new connection for endpoint "
					+ ((endpoint == null) ? "null" : endpoint)
					+ " on system "
					+ ((pdHost == null) ? "null" : pdHost.toString()));
			currentConnAttempts.remove(endpoint);
			// Cancellation is checked under the lock. A close call made during the connect is seen
			// here, and the connection is closed and never added to the pool.
			if (howIsGoing != null && howIsGoing.isCanceled()) {
				logger.trace("Connect attempt was cancelled");
				chosenConnection.forceConnectionClose();
				chosenConnection.unlock();
				// a cancelled attempt is reported to the caller as an exception
				throw new InterruptedException();
			}
			Set<CommonConnectionJhost> systemConnections = getConnectionsForEndpoint(endpoint);
			systemConnections.add(chosenConnection);
			logger.trace("Now have " + systemConnections.size()
					+ " connections");

		}
		return chosenConnection;

	}

	// returns the set of connections for the endpoint, creating it if needed
	private Set<CommonConnectionJhost> getConnectionsForEndpoint(
			IPDConnectEndpoint endpoint) {
		Objects.requireNonNull(endpoint,
				"Can't get connections for a null endpoint.");
		Objects.requireNonNull(conns, "The endpoint connection map is null.");

		// The caller must hold the conns lock, because this may put a new empty set into the map.
		Set<CommonConnectionJhost> systemConnections = conns.get(endpoint);
		if (systemConnections == null) {
			systemConnections = new HashSet<CommonConnectionJhost>();
			conns.put(endpoint, systemConnections);
		}
		return systemConnections;
	}

}
