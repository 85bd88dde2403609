/*
 * Wraps a list of Document objects as the single documents value that RequestKmSend and
 * RequestCarSend take.
 */
package cz.pelvoro.pillow.models.car;

import java.util.List;

public class Documents {

    private List<Document> documents;

	public Documents(List<Document> documents) {
		this.documents = documents;
	}
}
