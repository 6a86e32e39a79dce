/*
 * Holds one lookup result: a third-party account id (relationshipId), the IGG id it maps to, and
 * the network it came from. The finder creates it with relationship() and then fills in the IGG
 * id; getType and setType read and write the network.
 */
package com.syvitia.sdk.account.socialcircle;

public class IGGAccountRelationship {

    private String IGGId;
    private IGGAcceptedNetwork network;
    private String relationshipId;

    public static IGGAccountRelationship relationship(IGGAcceptedNetwork network, String relationshipId) {
        IGGAccountRelationship relationship = new IGGAccountRelationship();
        relationship.setRelationshipId(relationshipId);
        relationship.setType(network);
        return relationship;
    }

    public void setIGGId(String IGGId) {
        this.IGGId = IGGId;
    }

    public String getIGGId() {
        return this.IGGId;
    }

    public String getRelationshipId() {
        return this.relationshipId;
    }

    public void setRelationshipId(String relationshipId) {
        this.relationshipId = relationshipId;
    }

    public IGGAcceptedNetwork getType() {
        return network;
    }

    public void setType(IGGAcceptedNetwork network) {
        this.network = network;
    }

}
