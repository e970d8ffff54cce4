package privaza.android.baselib.model.integrations;

public class ReviewWriteModel {
}
