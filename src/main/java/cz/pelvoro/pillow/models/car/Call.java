/*
 * Represents a row of one of three kinds, fixed by the constructor used: a call row with title,
 * description, image and number; a header row with only an image; or a topic row with only a
 * title.
 */
package cz.pelvoro.pillow.models.car;

public class Call {

	/**
	 * These constants let consumers switch on getType; fields the chosen constructor does not set
	 * stay null.
	 */
	public static final int TYPE_CALL = 2;
    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_HEADER = 0;
    
    private int type;
    private String title;
    private String desc;
    private String number;

	public Call(String title, String desc, int resId, String number) {
        this.title = title;
        this.desc = desc;
        this.imageResId = resId;
        this.number = number;
        type = TYPE_CALL;
	}

    public Call(Integer imageResId) {
        this.imageResId = imageResId;
        type = TYPE_HEADER;
    }

    public Call(String topic) {
        this.title = topic;
        type = TYPE_TOPIC;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public Integer getImageResId() {
        return imageResId;
    }

    private Integer imageResId;
}
