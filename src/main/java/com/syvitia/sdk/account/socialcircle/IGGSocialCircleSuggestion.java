/*
 * Holds one suggested account as filled in by IGGSocialCircle from a suggestion response: its IGG
 * id and a list of Connections, each pairing a source network with the nickname seen there. The
 * two lookup methods only read that list, and both treat a null or empty list as having no
 * connections.
 */
package com.syvitia.sdk.account.socialcircle;

import java.util.ArrayList;
import java.util.List;

/**
 * 帐号关系建议。
 *
 * 包括建议帐号的 IGG ID，以及该帐号与当前帐号之间的关系来源（社交网络及对应昵称）。
 */
public class IGGSocialCircleSuggestion  {

	public static class Connection{

		private IGGAcceptedNetwork network;
		private String nickname;

		public Connection(IGGAcceptedNetwork network,String nickname) {
			this.network=network;
			this.nickname=nickname;
		}
		public IGGAcceptedNetwork getNetwork() {
			return network;
		}

		public String getNickname() {
			return nickname;
		}

	}

	private String iggId;

	/**
	 * 该建议对应的 IGGID
	 */
	public String getIggId() {
		return iggId;
	}

	public void setIggId(String iggId) {
		this.iggId = iggId;
	}

	private List<Connection> connections;

	public void setConnections(List<Connection> connections) {
		this.connections = connections;
	}

	/**
	 * Builds a new list in connection order on each call, empty when no connections were set.
	 */
	public List<IGGAcceptedNetwork> sourceNetworks() {
		List<IGGAcceptedNetwork> networks = new ArrayList<IGGAcceptedNetwork>();

		if (connections != null && connections.size() > 0) {
			for (Connection connection : connections) {
				networks.add(connection.network);
			}
		}

		return networks;
	}

	/**
	 * Matches on network name rather than object identity, returning the first match or null when
	 * none matches.
	 */
	public Connection getConnectionByNetwork(IGGAcceptedNetwork network){
		if (connections != null && connections.size() > 0) {
			for (Connection connection : connections) {
				if (connection.network.name.equals(network.name)) {
					return connection;
				}
			}
		}
		return null;
	}

}
