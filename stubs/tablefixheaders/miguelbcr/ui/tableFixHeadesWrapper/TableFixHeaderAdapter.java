// Stand-in for TableFixHeaders-Wrapper's TableFixHeaderAdapter: a BaseTableAdapter binding typed header, first-column, body and section cells.
package miguelbcr.ui.tableFixHeadesWrapper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class TableFixHeaderAdapter<
        TFIRSTHEADER, VFIRSTHEADER extends View & TableFixHeaderAdapter.FirstHeaderBinder<TFIRSTHEADER>,
        THEADER, VHEADER extends View & TableFixHeaderAdapter.HeaderBinder<THEADER>,
        TBODY, VFIRSTBODY extends View & TableFixHeaderAdapter.FirstBodyBinder<TBODY>,
        VBODY extends View & TableFixHeaderAdapter.BodyBinder<TBODY>,
        VSECTION extends View & TableFixHeaderAdapter.SectionBinder<TBODY>> extends BaseTableAdapter {

    public interface FirstHeaderBinder<T> {
        void bindFirstHeader(T item);
    }

    public interface HeaderBinder<T> {
        void bindHeader(T item, int column);
    }

    public interface FirstBodyBinder<T> {
        void bindFirstBody(T item, int row);
    }

    public interface BodyBinder<T> {
        void bindBody(T item, int row, int column);
    }

    public interface SectionBinder<T> {
        void bindSection(T item, int section, int column);
    }

    protected final Context context;
    private TFIRSTHEADER firstHeader;
    private List<THEADER> header = new ArrayList<>();
    private List<TBODY> firstBody = new ArrayList<>();
    private List<TBODY> body = new ArrayList<>();

    public TableFixHeaderAdapter(Context context) {
        this.context = context;
    }

    protected abstract VFIRSTHEADER inflateFirstHeader();

    protected abstract VHEADER inflateHeader();

    protected abstract VFIRSTBODY inflateFirstBody();

    protected abstract VBODY inflateBody();

    protected abstract VSECTION inflateSection();

    /** Widths in pixels: the first column's, then one per header column. */
    protected abstract List<Integer> getHeaderWidths();

    protected abstract int getHeaderHeight();

    protected abstract int getSectionHeight();

    protected abstract int getBodyHeight();

    protected abstract boolean isSection(List<TBODY> items, int row);

    public void setFirstHeader(TFIRSTHEADER firstHeader) {
        this.firstHeader = firstHeader;
        notifyDataSetChanged();
    }

    public void setHeader(List<THEADER> header) {
        this.header = header;
        notifyDataSetChanged();
    }

    public void setFirstBody(List<TBODY> firstBody) {
        this.firstBody = firstBody;
        notifyDataSetChanged();
    }

    public void setBody(List<TBODY> body) {
        this.body = body;
        notifyDataSetChanged();
    }

    @Override
    public int getRowCount() {
        return body.size();
    }

    @Override
    public int getColumnCount() {
        return header.size();
    }

    @Override
    public int getWidth(int column) {
        return getHeaderWidths().get(column + 1);
    }

    @Override
    public int getHeight(int row) {
        if (row < 0) return getHeaderHeight();
        return isSection(body, row) ? getSectionHeight() : getBodyHeight();
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        // Each call inflates a new cell and ignores convertView, unlike the TableFixHeaders
        // wrapper's adapter, which inflates only when convertView is null and otherwise rebinds
        // the view it is handed.
        if (row < 0 && column < 0) {
            VFIRSTHEADER view = inflateFirstHeader();
            view.bindFirstHeader(firstHeader);
            return view;
        }
        if (row < 0) {
            VHEADER view = inflateHeader();
            view.bindHeader(header.get(column), column);
            return view;
        }
        if (isSection(body, row)) {
            int section = 0;
            for (int r = 0; r < row; r++) if (isSection(body, r)) section++;
            VSECTION view = inflateSection();
            view.bindSection(body.get(row), section, column);
            return view;
        }
        if (column < 0) {
            VFIRSTBODY view = inflateFirstBody();
            view.bindFirstBody(firstBody.get(row), row);
            return view;
        }
        VBODY view = inflateBody();
        view.bindBody(body.get(row), row, column);
        return view;
    }
}
