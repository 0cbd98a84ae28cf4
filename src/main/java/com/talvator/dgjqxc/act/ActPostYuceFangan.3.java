package com.talvator.dgjqxc.act;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.DigitPlan;
import com.talvator.lottery.bean.NumberTag;
import java.util.HashMap;

/**
 * Screen whose shown logic renders one DigitPlan into the activity's detail layout. Each of the
 * four positions (千, 百, 十, 个) gets a line of candidate digits, a 主 line and a 重 line.
 */
public class ActPostYuceFangan extends BaseActvity {

    ListView listView;

    PlanItemAdapter adapter;

    HashMap<String, DigitPlan> planMap;

    AlertDialog confirmDialog;

    AlertDialog countLimitDialog;

    AlertDialog pickDialog;

    AlertDialog mainDialog;

    AlertDialog focusDialog;

    AlertDialog detailDialog;

    private DigitPlan currentPlan = null;

    /**
     * Lays out plan according to its numeric type. A null plan or an empty type leaves the screen
     * as it was. Types 1–11 and 14–17 use the four position rows, 22 and 23 use only the first
     * row, and every other type falls back to a one-line text summary. All views are looked up in
     * the activity's content view on every call, so that layout must contain layout_detail_2 and
     * its children.
     */
    private void showDetail(DigitPlan plan) {
        if (plan == null || TextUtils.isEmpty(plan.type)) {
            return;
        }
        // The type must parse as a decimal int. Only null or empty is screened above, so a
        // non-numeric value throws NumberFormatException here. Leading zeros are dropped, so type
        // "03" gives ptype 3.
        int ptype = Integer.parseInt(plan.type);
        if (ptype >= 1 && ptype <= 11) {
            TextView item_title = (TextView) findViewById(R.id.item_title);
            item_title.setVisibility(View.GONE);
            View detailView = findViewById(R.id.layout_detail_2);
            detailView.setVisibility(View.VISIBLE);
            TextView tv_type = (TextView) findViewById(R.id.tv_type);
            // The lookup key is the decimal string of ptype, not plan.type itself, so a type of
            // "07" looks up "7".
            tv_type.setText("[" + NumberTag.fromKey("" + ptype).label + "]");
            TextView s0 = (TextView) findViewById(R.id.s0);
            TextView s1 = (TextView) findViewById(R.id.s1);
            TextView s2 = (TextView) findViewById(R.id.s2);
            TextView s3 = (TextView) findViewById(R.id.s3);
            TextView z0 = (TextView) findViewById(R.id.z0);
            TextView z1 = (TextView) findViewById(R.id.z1);
            TextView z2 = (TextView) findViewById(R.id.z2);
            TextView z3 = (TextView) findViewById(R.id.z3);
            TextView c0 = (TextView) findViewById(R.id.c0);
            TextView c1 = (TextView) findViewById(R.id.c1);
            TextView c2 = (TextView) findViewById(R.id.c2);
            TextView c3 = (TextView) findViewById(R.id.c3);

            String ss0 = "千位：";
            // Digits are appended by scanning 0 to 9, so the text is ascending whatever the set's
            // iteration order, and members outside 0–9 never show. For example, qianSet {7, 2, 5}
            // gives "千位：257".
            for (int i = 0; i < 10; i++) {
                if (plan.qianSet.contains(i)) {
                    ss0 += i;
                }
            }
            String ss1 = "百位：";
            for (int i = 0; i < 10; i++) {
                if (plan.baiSet.contains(i)) {
                    ss1 += i;
                }
            }
            String ss2 = "十位：";
            for (int i = 0; i < 10; i++) {
                if (plan.shiSet.contains(i)) {
                    ss2 += i;
                }
            }
            String ss3 = "个位：";
            for (int i = 0; i < 10; i++) {
                if (plan.geSet.contains(i)) {
                    ss3 += i;
                }
            }
            s0.setText(ss0);
            s1.setText(ss1);
            s2.setText(ss2);
            s3.setText(ss3);

            String zz0 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.qianZhuSet.contains(i)) {
                    zz0 += i;
                }
            }
            String zz1 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.baiZhuSet.contains(i)) {
                    zz1 += i;
                }
            }
            String zz2 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.shiZhuSet.contains(i)) {
                    zz2 += i;
                }
            }
            String zz3 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.geZhuSet.contains(i)) {
                    zz3 += i;
                }
            }
            // A length of 1 means only the one-character prefix is present, i.e. the set held no
            // digit from 0 to 9. A placeholder suffix is then shown instead of a bare prefix.
            if (zz0.length() == 1) {
                zz0 += "攻？";
            }
            if (zz1.length() == 1) {
                zz1 += "攻？";
            }
            if (zz2.length() == 1) {
                zz2 += "攻？";
            }
            if (zz3.length() == 1) {
                zz3 += "攻？";
            }
            z0.setText(zz0);
            z1.setText(zz1);
            z2.setText(zz2);
            z3.setText(zz3);

            String cz0 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.qianZhongSet.contains(i)) {
                    cz0 += i;
                }
            }
            String cz1 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.baiZhongSet.contains(i)) {
                    cz1 += i;
                }
            }
            String cz2 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.shiZhongSet.contains(i)) {
                    cz2 += i;
                }
            }
            String cz3 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.geZhongSet.contains(i)) {
                    cz3 += i;
                }
            }
            // Same test for the 重 lines: length 1 means no digit was added after the prefix.
            if (cz0.length() == 1)
                cz0 += "点？";
            if (cz1.length() == 1)
                cz1 += "点？";
            if (cz2.length() == 1)
                cz2 += "点？";
            if (cz3.length() == 1)
                cz3 += "点？";
            c0.setText(cz0);
            c1.setText(cz1);
            c2.setText(cz2);
            c3.setText(cz3);

            // The plan travels in the view's tag under tag_drop and is read back at click time.
            // Re-running showDetail with another plan therefore retargets these same views to the
            // latest plan.
            z0.setTag(R.id.tag_drop, plan);
            // Each label opens its own dialog. The z0–z3 and c0–c3 pairings here are repeated in
            // the 14–17 branch, and z0/c0 in the 22 and 23 branches, so changing one pairing means
            // changing it in every branch.
            z0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showThirdPickDialog(plan);
                }
            });
            z1.setTag(R.id.tag_drop, plan);
            z1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showHundredsMainDialog(plan);
                }
            });
            z2.setTag(R.id.tag_drop, plan);
            z2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showFifthPickDialog(plan);
                }
            });
            z3.setTag(R.id.tag_drop, plan);
            z3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showFirstPickDialog(plan);
                }
            });

            c0.setTag(R.id.tag_drop, plan);
            c0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showSecondPickDialog(plan);
                }
            });
            c1.setTag(R.id.tag_drop, plan);
            c1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showHundredsFocusDialog(plan);
                }
            });
            c2.setTag(R.id.tag_drop, plan);
            c2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showFourthPickDialog(plan);
                }
            });
            c3.setTag(R.id.tag_drop, plan);
            c3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showUnitsFocusDialog(plan);
                }
            });
            // A position's 主 label is shown only when that position has more than one candidate
            // digit. For example, qianSet {3} hides z0, while {3, 8} shows it.
            if (plan.qianSet.size() > 1) {
                z0.setVisibility(View.VISIBLE);
            } else {
                z0.setVisibility(View.GONE);
            }
            if (plan.baiSet.size() > 1) {
                z1.setVisibility(View.VISIBLE);
            } else {
                z1.setVisibility(View.GONE);
            }
            if (plan.shiSet.size() > 1) {
                z2.setVisibility(View.VISIBLE);
            } else {
                z2.setVisibility(View.GONE);
            }
            if (plan.geSet.size() > 1) {
                z3.setVisibility(View.VISIBLE);
            } else {
                z3.setVisibility(View.GONE);
            }
            // The 重 label is gated on the same position's 主 set (qianZhuSet), not on its 重 set. It
            // appears only once more than one main digit is present.
            if (plan.qianZhuSet.size() > 1) {
                c0.setVisibility(View.VISIBLE);
            } else {
                c0.setVisibility(View.GONE);
            }
            if (plan.baiZhuSet.size() > 1) {
                c1.setVisibility(View.VISIBLE);
            } else {
                c1.setVisibility(View.GONE);
            }
            if (plan.shiZhuSet.size() > 1) {
                c2.setVisibility(View.VISIBLE);
            } else {
                c2.setVisibility(View.GONE);
            }
            if (plan.geZhuSet.size() > 1) {
                c3.setVisibility(View.VISIBLE);
            } else {
                c3.setVisibility(View.GONE);
            }

            View row0 = findViewById(R.id.item1);
            View row1 = findViewById(R.id.item2);
            View row2 = findViewById(R.id.item3);
            View row3 = findViewById(R.id.item4);

            // The row views are shared by all plan types, so all four are hidden before the ones
            // for this type are turned back on. Without this, rows from an earlier plan would stay
            // visible.
            row0.setVisibility(View.GONE);
            row1.setVisibility(View.GONE);
            row2.setVisibility(View.GONE);
            row3.setVisibility(View.GONE);

            // Show only the digit rows that belong to this plan type
            if (ptype == 1) {
                row0.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
            } else if (ptype == 2) {
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
            } else if (ptype == 3) {
                row0.setVisibility(View.VISIBLE);
                row1.setVisibility(View.VISIBLE);
            } else if (ptype == 4) {
                row0.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
            } else if (ptype == 5) {
                row1.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
            } else if (ptype == 6) {
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
            } else if (ptype == 7) {
                // Types 7 to 10 each show three rows, leaving out row3, row2, row1 and row0
                // respectively. Type 11 shows all four.
                row0.setVisibility(View.VISIBLE);
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
            } else if (ptype == 8) {
                row0.setVisibility(View.VISIBLE);
                row1.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
            } else if (ptype == 9) {
                row0.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
            } else if (ptype == 10) {
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
            } else if (ptype == 11) {
                row0.setVisibility(View.VISIBLE);
                row1.setVisibility(View.VISIBLE);
                row2.setVisibility(View.VISIBLE);
                row3.setVisibility(View.VISIBLE);
            }
            // Only this branch leaves tv_type visible. The other detailed branches set its text
            // but hide it.
            tv_type.setVisibility(View.VISIBLE);
        } else if (ptype >= 14 && ptype <= 17) {
            // Types 14 to 17 reuse the four rows with different prefixes but show exactly one: 14
            // row0, 15 row1, 16 row2, 17 row3. Text for all four rows is still filled in, and the
            // 主/重 gating matches the branch above.
            TextView item_title = (TextView) findViewById(R.id.item_title);
            item_title.setVisibility(View.GONE);
            View detailView = findViewById(R.id.layout_detail_2);
            detailView.setVisibility(View.VISIBLE);
            TextView tv_type = (TextView) findViewById(R.id.tv_type);
            tv_type.setText(NumberTag.fromKey("" + ptype).label);
            tv_type.setVisibility(View.GONE);
            TextView s0 = (TextView) findViewById(R.id.s0);
            TextView s1 = (TextView) findViewById(R.id.s1);
            TextView s2 = (TextView) findViewById(R.id.s2);
            TextView s3 = (TextView) findViewById(R.id.s3);
            TextView z0 = (TextView) findViewById(R.id.z0);
            TextView z1 = (TextView) findViewById(R.id.z1);
            TextView z2 = (TextView) findViewById(R.id.z2);
            TextView z3 = (TextView) findViewById(R.id.z3);
            TextView c0 = (TextView) findViewById(R.id.c0);
            TextView c1 = (TextView) findViewById(R.id.c1);
            TextView c2 = (TextView) findViewById(R.id.c2);
            TextView c3 = (TextView) findViewById(R.id.c3);

            String ss0 = "定头：";
            for (int i = 0; i < 10; i++) {
                if (plan.qianSet.contains(i)) {
                    ss0 += i;
                }
            }
            String ss1 = "定百：";
            for (int i = 0; i < 10; i++) {
                if (plan.baiSet.contains(i)) {
                    ss1 += i;
                }
            }
            String ss2 = "定十：";
            for (int i = 0; i < 10; i++) {
                if (plan.shiSet.contains(i)) {
                    ss2 += i;
                }
            }
            String ss3 = "定尾：";
            for (int i = 0; i < 10; i++) {
                if (plan.geSet.contains(i)) {
                    ss3 += i;
                }
            }
            s0.setText(ss0);
            s1.setText(ss1);
            s2.setText(ss2);
            s3.setText(ss3);

            String zz0 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.qianZhuSet.contains(i)) {
                    zz0 += i;
                }
            }
            String zz1 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.baiZhuSet.contains(i)) {
                    zz1 += i;
                }
            }
            String zz2 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.shiZhuSet.contains(i)) {
                    zz2 += i;
                }
            }
            String zz3 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.geZhuSet.contains(i)) {
                    zz3 += i;
                }
            }
            if (zz0.length() == 1)
                zz0 += "攻？";
            if (zz1.length() == 1)
                zz1 += "攻？";
            if (zz2.length() == 1)
                zz2 += "攻？";
            if (zz3.length() == 1)
                zz3 += "攻？";
            z0.setText(zz0);
            z1.setText(zz1);
            z2.setText(zz2);
            z3.setText(zz3);

            String cz0 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.qianZhongSet.contains(i)) {
                    cz0 += i;
                }
            }
            String cz1 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.baiZhongSet.contains(i)) {
                    cz1 += i;
                }
            }
            String cz2 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.shiZhongSet.contains(i)) {
                    cz2 += i;
                }
            }
            String cz3 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.geZhongSet.contains(i)) {
                    cz3 += i;
                }
            }
            if (cz0.length() == 1)
                cz0 += "点？";
            if (cz1.length() == 1)
                cz1 += "点？";
            if (cz2.length() == 1)
                cz2 += "点？";
            if (cz3.length() == 1)
                cz3 += "点？";
            c0.setText(cz0);
            c1.setText(cz1);
            c2.setText(cz2);
            c3.setText(cz3);

            z0.setTag(R.id.tag_drop, plan);
            z0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showThirdPickDialog(plan);
                }
            });
            z1.setTag(R.id.tag_drop, plan);
            z1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showHundredsMainDialog(plan);
                }
            });
            z2.setTag(R.id.tag_drop, plan);
            z2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showFifthPickDialog(plan);
                }
            });
            z3.setTag(R.id.tag_drop, plan);
            z3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showFirstPickDialog(plan);
                }
            });

            c0.setTag(R.id.tag_drop, plan);
            c0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showSecondPickDialog(plan);
                }
            });
            c1.setTag(R.id.tag_drop, plan);
            c1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showHundredsFocusDialog(plan);
                }
            });
            c2.setTag(R.id.tag_drop, plan);
            c2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showFourthPickDialog(plan);
                }
            });
            c3.setTag(R.id.tag_drop, plan);
            c3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showUnitsFocusDialog(plan);
                }
            });
            if (plan.qianSet.size() > 1) {
                z0.setVisibility(View.VISIBLE);
            } else {
                z0.setVisibility(View.GONE);
            }
            if (plan.baiSet.size() > 1) {
                z1.setVisibility(View.VISIBLE);
            } else {
                z1.setVisibility(View.GONE);
            }
            if (plan.shiSet.size() > 1) {
                z2.setVisibility(View.VISIBLE);
            } else {
                z2.setVisibility(View.GONE);
            }
            if (plan.geSet.size() > 1) {
                z3.setVisibility(View.VISIBLE);
            } else {
                z3.setVisibility(View.GONE);
            }
            if (plan.qianZhuSet.size() > 1) {
                c0.setVisibility(View.VISIBLE);
            } else {
                c0.setVisibility(View.GONE);
            }
            if (plan.baiZhuSet.size() > 1) {
                c1.setVisibility(View.VISIBLE);
            } else {
                c1.setVisibility(View.GONE);
            }
            if (plan.shiZhuSet.size() > 1) {
                c2.setVisibility(View.VISIBLE);
            } else {
                c2.setVisibility(View.GONE);
            }
            if (plan.geZhuSet.size() > 1) {
                c3.setVisibility(View.VISIBLE);
            } else {
                c3.setVisibility(View.GONE);
            }

            View row0 = findViewById(R.id.item1);
            View row1 = findViewById(R.id.item2);
            View row2 = findViewById(R.id.item3);
            View row3 = findViewById(R.id.item4);

            row0.setVisibility(View.GONE);
            row1.setVisibility(View.GONE);
            row2.setVisibility(View.GONE);
            row3.setVisibility(View.GONE);

            if (ptype == 14) {
                row0.setVisibility(View.VISIBLE);
            } else if (ptype == 15) {
                row1.setVisibility(View.VISIBLE);
            } else if (ptype == 16) {
                row2.setVisibility(View.VISIBLE);
            } else if (ptype == 17) {
                row3.setVisibility(View.VISIBLE);
            }
        } else if (ptype == 22) {
            // Types 22 and 23 fill only row0, from the qian sets. s1–s3, z1–z3 and c1–c3 keep
            // whatever an earlier call wrote into them. That text stays out of sight because rows
            // 1 to 3 are set GONE below.
            TextView item_title = (TextView) findViewById(R.id.item_title);
            item_title.setVisibility(View.GONE);
            View detailView = findViewById(R.id.layout_detail_2);
            detailView.setVisibility(View.VISIBLE);
            TextView tv_type = (TextView) findViewById(R.id.tv_type);
            tv_type.setText(NumberTag.fromKey("" + ptype).label);
            tv_type.setVisibility(View.GONE);

            TextView contain = (TextView) findViewById(R.id.s0);
            TextView z0 = (TextView) findViewById(R.id.z0);
            TextView c0 = (TextView) findViewById(R.id.c0);

            String ss0 = "头尾合：";
            for (int i = 0; i < 10; i++) {
                if (plan.qianSet.contains(i)) {
                    ss0 += i;
                }
            }

            contain.setText(ss0);

            String zz0 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.qianZhuSet.contains(i)) {
                    zz0 += i;
                }
            }

            if (zz0.length() == 1)
                zz0 += "攻？";

            z0.setText(zz0);

            String cz0 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.qianZhongSet.contains(i)) {
                    cz0 += i;
                }
            }

            if (cz0.length() == 1)
                cz0 += "点？";

            c0.setText(cz0);

            z0.setTag(R.id.tag_drop, plan);
            z0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showThirdPickDialog(plan);
                }
            });

            c0.setTag(R.id.tag_drop, plan);
            c0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showSecondPickDialog(plan);
                }
            });
            // Unlike the four-row branches, the thresholds here are more than zero. z0 shows as
            // soon as qianSet has any member, and c0 as soon as qianZhuSet has one.
            if (plan.qianSet.size() > 0) {
                z0.setVisibility(View.VISIBLE);
            } else {
                z0.setVisibility(View.GONE);
            }
            if (plan.qianZhuSet.size() > 0) {
                c0.setVisibility(View.VISIBLE);
            } else {
                c0.setVisibility(View.GONE);
            }

            View row0 = findViewById(R.id.item1);
            View row1 = findViewById(R.id.item2);
            View row2 = findViewById(R.id.item3);
            View row3 = findViewById(R.id.item4);

            row0.setVisibility(View.VISIBLE);
            row1.setVisibility(View.GONE);
            row2.setVisibility(View.GONE);
            row3.setVisibility(View.GONE);
        } else if (ptype == 23) {
            // Same layout and rules as type 22, differing only in the s0 prefix.
            TextView item_title = (TextView) findViewById(R.id.item_title);
            item_title.setVisibility(View.GONE);
            View detailView = findViewById(R.id.layout_detail_2);
            detailView.setVisibility(View.VISIBLE);
            TextView tv_type = (TextView) findViewById(R.id.tv_type);
            tv_type.setText(NumberTag.fromKey("" + ptype).label);
            tv_type.setVisibility(View.GONE);

            TextView contain = (TextView) findViewById(R.id.s0);
            TextView z0 = (TextView) findViewById(R.id.z0);
            TextView c0 = (TextView) findViewById(R.id.c0);

            String ss0 = "中肚合：";
            for (int i = 0; i < 10; i++) {
                if (plan.qianSet.contains(i)) {
                    ss0 += i;
                }
            }

            contain.setText(ss0);

            String zz0 = "主";
            for (int i = 0; i < 10; i++) {
                if (plan.qianZhuSet.contains(i)) {
                    zz0 += i;
                }
            }

            if (zz0.length() == 1)
                zz0 += "攻？";

            z0.setText(zz0);

            String cz0 = "重";
            for (int i = 0; i < 10; i++) {
                if (plan.qianZhongSet.contains(i)) {
                    cz0 += i;
                }
            }

            if (cz0.length() == 1)
                cz0 += "点？";

            c0.setText(cz0);

            z0.setTag(R.id.tag_drop, plan);
            z0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showThirdPickDialog(plan);
                }
            });

            c0.setTag(R.id.tag_drop, plan);
            c0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DigitPlan plan = (DigitPlan) v.getTag(R.id.tag_drop);
                    showSecondPickDialog(plan);
                }
            });
            if (plan.qianSet.size() > 0) {
                z0.setVisibility(View.VISIBLE);
            } else {
                z0.setVisibility(View.GONE);
            }
            if (plan.qianZhuSet.size() > 0) {
                c0.setVisibility(View.VISIBLE);
            } else {
                c0.setVisibility(View.GONE);
            }

            View row0 = findViewById(R.id.item1);
            View row1 = findViewById(R.id.item2);
            View row2 = findViewById(R.id.item3);
            View row3 = findViewById(R.id.item4);

            row0.setVisibility(View.VISIBLE);
            row1.setVisibility(View.GONE);
            row2.setVisibility(View.GONE);
            row3.setVisibility(View.GONE);
        } else {
            // Other plan types show only a plain text summary
            String detail = plan.format(true);
            // Every type outside 1–11, 14–17, 22 and 23 takes this path, including 12, 13, 18–21,
            // zero and negatives. The summary goes into item_title and the detailed layout is
            // hidden, which is the reverse of the branches above. Switching between a detailed
            // type and a summary type therefore always toggles both views.
            TextView item_title = (TextView) findViewById(R.id.item_title);
            item_title.setVisibility(View.VISIBLE);
            item_title.setText(detail);
            View detailView = findViewById(R.id.layout_detail_2);
            detailView.setVisibility(View.GONE);
        }
    }

}
