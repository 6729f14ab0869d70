package icg.android.devices.gateway.webservice.nabvelocity.entities;

/** Card brand. The constant names are the values on the wire. */
public enum TypeCardType {
	NotSet, Visa, MasterCard, DinersClub, Discover, AmericanExpress, JCB
}
