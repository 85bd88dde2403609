/*
 * Holds one party, a company or a person depending on partyType, with contact data, marketing
 * flags, two addresses and a bank account. Name getters choose between the company name and
 * forename/surname. Date getters reformat the stored birthdate string, and several text getters
 * turn null into empty text. The copy constructor duplicates the identity fields and builds new
 * address and bank account objects.
 */
package cz.pelvoro.pillow.models.authorize;

import cz.pelvoro.pillow.models.account.GwtXmlBankAccount;
import cz.pelvoro.pillow.models.address.GwtXmlParAddress;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GwtXmlParParty {
	Integer objId;
	/**
	 * getCompanyOrPersonName uses companyName only when this equals "PO"; any other value, null
	 * included, uses the person name.
	 */
	String partyType;  
	String code;
	
	String companyName;
	String companyIdentification;
	String personalIdentification;
	
	String forename;
	String surname;
	
	String phone;
	String email;
	String birthdate;
	GwtXmlDocument profilePicture;
	String insuranceCompany;
	String infoWay;
	Boolean marketingApproval;
	Boolean marketingApprovalOffer;
		
	GwtXmlParAddress mailingAddress;	
	GwtXmlParAddress address;	
	GwtXmlBankAccount bankAccount;
	
	String titleBefore;
	String titleAfter;

	/**
	 * Only partyType is set; every other field starts as null.
	 */
	public GwtXmlParParty(String partyType) {
		this.partyType=partyType;
	}
	/**
	 * Copies id, type, identifications, names and birthdate. It builds fresh address and bank
	 * account objects through their copy constructors, so later edits to this copy's address do
	 * not reach p. Phone, email, mailing address, code, titles, marketing flags, info way,
	 * insurance company and profile picture are not copied and stay null.
	 */
	public GwtXmlParParty(GwtXmlParParty p) {
		objId = p.objId;
		partyType=p.partyType;
		companyIdentification=p.companyIdentification;
		companyName=p.companyName;
		personalIdentification=p.personalIdentification;
		forename=p.forename;
		surname=p.surname;
		birthdate = p.birthdate;
		if (p.getAddress() != null) {
			address=new GwtXmlParAddress(p.getAddress());
		}
		if (p.getBankAccount() != null) {
			bankAccount = new GwtXmlBankAccount(p.getBankAccount());
		}
	}

	public GwtXmlParAddress getAddress() {
		return address;
	}
	
	public GwtXmlParAddress getMailingAddress() {
		return mailingAddress;
	}
	
	/**
	 * An unset flag yields false rather than null, here and in getMarketingApprovalOffer.
	 */
	public Boolean getMarketingApproval() {
		return marketingApproval != null ? marketingApproval.booleanValue() : false;
	}

	public Boolean getMarketingApprovalOffer() {
		return marketingApprovalOffer != null ? marketingApprovalOffer.booleanValue() : false;
	}

	public String getInfoWay() {
		return infoWay;
	}

	/**
	 * Joins forename and surname with one space when both are set, otherwise returns whichever is
	 * set, and returns empty text when neither is.
	 */
	public String getPersonName() {
		if (forename != null && surname != null) {
			return forename + " " + surname;
		} else {
			if (forename != null) {
				return forename;
			} else {
				if (surname != null) {
					return surname;
				} else {
					return "";
				}
			}			
		}
	}
	
	/**
	 * A "PO" party with no companyName gives null here, not empty text.
	 */
	public String getCompanyOrPersonName() {
		return "PO".equals(partyType) ? companyName : getPersonName();
	}

	public String getEmail() {
		return email;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public void setSurname(String surname) {
		this.surname = surname;
	}
	
	public void setForename(String forename) {
		this.forename = forename;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAddress(GwtXmlParAddress address) {
		this.address = address;
	}
	
	public void setMailingAddress(GwtXmlParAddress mailingAddress) {
		this.mailingAddress = mailingAddress;
	}	

	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setInfoWay(String infoWay) {
		this.infoWay = infoWay;
	}
	
	public void setMarketingApproval(Boolean marketingApproval) {
		this.marketingApproval = marketingApproval;
	}

	public void setMarketingApprovalOffer(Boolean marketingApprovalOffer) {
		this.marketingApprovalOffer = marketingApprovalOffer;
	}

	public String getBirthdate() {
		return birthdate;
	}	
	
	public void setBirthdate(String birthdate) {
		this.birthdate=birthdate;
	}	
	
	/**
	 * Parses the first ten characters as yyyy-MM-dd and shows them as d.M.yyyy. The result is
	 * empty when birthdate is null or fails to parse; a value shorter than ten characters makes
	 * substring throw.
	 */
	public String getBirthdateStr() {
		String result="";
		
		if (birthdate != null) {
			SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			topLabel: try {
				Date date = dbFormat.parse(birthdate.substring(0, 10));
				SimpleDateFormat viewFormat = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());
				result = viewFormat.format(date);
				break topLabel;
			} catch (ParseException e) {
				break topLabel;
			}		
		}		
		return result; 
	}
	
	/**
	 * Uses the same parsing as getBirthdateStr but outputs compact yyyyMMdd, so day 7 of month 3
	 * ends in 0307.
	 */
	public String getBirthdateStrYyyyMmDd() {
		String result="";
		
		if (birthdate != null) {
			SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			topLabel: try {
				Date date = dbFormat.parse(birthdate.substring(0, 10));
				SimpleDateFormat viewFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
				result = viewFormat.format(date);
				break topLabel;
			} catch (ParseException e) {
				break topLabel;
			}		
		}		
		return result; 
	}
	
	public String getCompanyIdentification() {
		return companyIdentification;
	}	

	/**
	 * Turns null into empty text; getPersonalIdentificationText does the same for the personal
	 * identification.
	 */
	public String getCompanyIdentificationText() {
		return  companyIdentification != null ? companyIdentification : "";
	}	
	
	public String getCompanyName() {
		return companyName;
	}
	
	public void setCompanyName(String companyName) {
		this.companyName=companyName;
	}
	
	public String getPersonalIdentification() {
		return personalIdentification;
	}

	public void setPersonalIdentification(String personalIdentification) {
		this.personalIdentification = personalIdentification;
	}
	
	public String getPersonalIdentificationText() {
		return personalIdentification != null ? personalIdentification : "";
	}	
	public String getPartyType() {
		return partyType;
	}

	public String getForename() {
		return forename;
	}
	
	public String getSurname() {
		return surname;
	}
	
	public String getCode() {
		return code;
	}

	public String getDisplayName() {
		return forename + " " + surname;
	}

	public GwtXmlBankAccount getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(GwtXmlBankAccount bankAccount) {
		this.bankAccount=bankAccount;
	}

	public void setPartyType(String partyType) {
		this.partyType=partyType;
	}
	
	public void setCompanyIdentification(String companyIdentification) {
		this.companyIdentification=companyIdentification;
	}	
	public Integer getObjId() {
		return objId;
	}
	
	public void setObjId(Integer id) {
		this.objId=id;
	}
	
	public String getInsuranceCompany() {
		return insuranceCompany;
	}	
}
