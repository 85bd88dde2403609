package cz.pelvoro.pillow.models.address;

import com.orm.SugarRecord;

/**
 * Locally stored zip code and municipality from the Czech and Slovak city code lists, used to
 * offer cities for a typed zip prefix. Czech rows have a null country.
 */
public class ZipCity extends SugarRecord {

    String zip;
    String city;
    String country;

    public ZipCity() {
    }

    public ZipCity(String zip, String city, String country) {
        this.zip = zip;
        this.city = city;
        this.country = country;
    }

    public String getCity() {
        return city;
    }
}
