/*
 * Holds one postal address as nullable strings and renders it for display. Getters turn null into
 * empty text, and getNumber joins the two building numbers. The one-, two- and three-line
 * formatters combine street, number, zip code and city; the one- and three-line forms also add a
 * country name looked up through Prefs with a Context. equals compares all six parts ignoring
 * case.
 */
package cz.pelvoro.pillow.models.address;

import android.content.Context;
import android.text.TextUtils;

import cz.pelvoro.pillow.utils.Prefs;

public class GwtXmlParAddress {
	String street;
	String city;
	String landRegistryNumber;
	String houseNumber;
	String zipCode;
	String country;
	
	public GwtXmlParAddress() {}

	/**
	 * Copies all six string fields from a, which must not be null.
	 */
	public GwtXmlParAddress(GwtXmlParAddress a) {
		country = a.country;
		zipCode = a.zipCode;
		city = a.city;
		street = a.street;
		landRegistryNumber = a.landRegistryNumber;
		houseNumber = a.houseNumber;
	}
	public String getCountry() {
		return country != null ? country : "";
	}
	
	/**
	 * Looks the stored country id up in the countries list from Prefs and returns that entry's
	 * "POPIS" value. With no country set it returns empty text and never reads Prefs.
	 */
	public String getCountryName(Context context) {
		if (country != null) {
			return Prefs.getCountries(context).getEntryById(country).getStringValue("POPIS");
		} else {
			return "";
		}
	}
	
	public void setCountry(String country) {
		this.country=country;
	}

	public String getHouseNumber() {
		return houseNumber != null ? houseNumber : "";
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber=houseNumber;
	}
	
	public String getLandRegistryNumber() {
		return landRegistryNumber != null ? landRegistryNumber : "";
	}

	public void setLandRegistryNumber(String landRegistryNumber) {
		this.landRegistryNumber=landRegistryNumber;
	}
	
	public String getStreet() {
		return street != null ? street : "";
	}
	
	public void setStreet(String street) {
		this.street=street;
	}
	
	public String getZipCode() {
		return zipCode != null ? zipCode : "";
	}

	public void setZipCode(String zipCode) {
		this.zipCode=zipCode;
	}
	
	public String getCity() {
		return city != null ? city : "";
	}

	public void setCity(String city) {
		this.city=city;
	}
	
	/**
	 * Landregistry number 1234 with house number 5 gives "1234/5". Either one alone is returned as
	 * it is, and the result is empty when both are null or empty.
	 */
	public String getNumber() {
		if (!TextUtils.isEmpty(landRegistryNumber) && !TextUtils.isEmpty(houseNumber)) {
			return landRegistryNumber + "/" + houseNumber;
		} else if (!TextUtils.isEmpty(landRegistryNumber)) {
			return landRegistryNumber;
		} else if (!TextUtils.isEmpty(houseNumber)) {
			return houseNumber;			
		}
		return "";
	}
	
	public String getOneLine(Context context) {
		// Returns empty only when street, landRegistryNumber, zipCode and city are all null; a set
		// houseNumber or country alone does not count. Otherwise the result reads street, number,
		// a comma, zip code and city, then ", " and the country name when a country is set.
		if (street == null && landRegistryNumber == null && zipCode == null && city == null) {
			return "";			
		} else {
			return street + " " + getNumber() + ", " + zipCode + " " + city + (country != null ? ", " + getCountryName(context) : "");
		}		
	}

	public String getTwoLines(Context context) {
		if (street == null && landRegistryNumber == null && zipCode == null && city == null) {
			return "";			
		} else {
			// The two-line form never includes the country, so context is not read.
			return street + " " + getNumber() + "\n" + zipCode + " " + city;
		}		
	}

	public String getThreeLines(Context context) {
		if (street == null && landRegistryNumber == null && zipCode == null && city == null) {
			return "";			
		} else {
			// Unlike the one-line form, this puts the city before the zip code and the country
			// name on its own third line.
			return street + " " + getNumber() + "\n" + city + ", " + zipCode + (country != null ? "\n" + getCountryName(context) : "");
		}		
	}

	/**
	 * Compares all six fields ignoring case. Missing fields are read as empty through the getters,
	 * so a null street matches an empty one. A null argument gives false.
	 */
	public boolean equals(GwtXmlParAddress a) {
		if (a == null) {
			return false;
		} else {  	
			return getCountry().equalsIgnoreCase(a.getCountry()) && 
				getZipCode().equalsIgnoreCase(a.getZipCode()) && 
				getCity().equalsIgnoreCase(a.getCity()) && 
				getStreet().equalsIgnoreCase(a.getStreet()) && 
				getLandRegistryNumber().equalsIgnoreCase(a.getLandRegistryNumber()) && 
				getHouseNumber().equalsIgnoreCase(a.getHouseNumber());
		}
	}

}
