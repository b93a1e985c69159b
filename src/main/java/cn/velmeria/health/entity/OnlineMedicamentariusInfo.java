/*
 * Holds one online shop offer from the YPT "Online" price list: the shop name, two links, a price,
 * a logo, a detail id and a phone. Only setters appear in this class, so it is filled one field at
 * a time.
 */
package cn.velmeria.health.entity;

/**
 * An online shop offering a drug (YPT price list "Online").
 */
public class OnlineMedicamentariusInfo {
    /**
     * The text fields start as empty strings, so an offer that is never filled still holds "" and
     * not null.
     */
    private String refpharmaciesnamecn = "";
    private String wapurl = "";
    private String saleurl = "";
    /**
     * The price is a whole number held as long, and its unit is set by whoever fills it.
     */
    private long price;
    private String refonlybuylogo = "";
    private int drugdetaid;
    private String refpharphone = "";

    public void setRefpharmaciesnamecn(String refpharmaciesnamecn) {
        this.refpharmaciesnamecn = refpharmaciesnamecn;
    }

    public void setWapurl(String wapurl) {
        this.wapurl = wapurl;
    }

    public void setSaleurl(String saleurl) {
        this.saleurl = saleurl;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setRefonlybuylogo(String refonlybuylogo) {
        this.refonlybuylogo = refonlybuylogo;
    }

    public void setDrugdetaid(int drugdetaid) {
        this.drugdetaid = drugdetaid;
    }

    public void setRefpharphone(String refpharphone) {
        this.refpharphone = refpharphone;
    }

}
