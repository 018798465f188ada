/*
 * Places a ConstraintWidget vertically through a graph of DependencyNode objects: start, end,
 * baseline and a DimensionDependency holding the height. d builds the graph. When the widget is
 * measured and the height is resolved, it links nodes at fixed offsets. Otherwise it ties them to
 * the top, bottom or baseline anchor, the parent, or the horizontal run for ratio and percent
 * sizing. a later derives the height and places start and end from their targets. e writes start
 * back to the widget, and f and m reset the nodes.
 */
package unnamed;

import java.util.ArrayList;

public final class VerticalWidgetRun extends WidgetRun {
    public DependencyNode baseline;
    /**
     * Assigned only in d, while the height is unresolved and widget.E is set; the baseline links
     * later take it as their dimension.
     */
    public wg baselineDimension;

    public VerticalWidgetRun(ConstraintWidget widget) {
        super(widget);
    }

    @Override
    public final void a(dz dependency) {
        if (Enums.ordinal(j) != 3) {
            DimensionDependency dimension = this.e;
            if (dimension.c && !dimension.j && d == 3) {
                ConstraintWidget constraintWidget = this.b;
                int s = constraintWidget.s;
                // s 2 takes a share of the parent's dimension, and s 3 follows otherDimension
                // through the ratio; other values derive nothing here.
                if (s != 2) {
                    if (s == 3) {
                        DependencyNode otherDimension = constraintWidget.d.e;
                        if (otherDimension.j) {
                            // Height follows the resolved width through the widget's ratio.
                            int ratioSide = constraintWidget.W;
                            int value;
                            float size;
                            float ratio;
                            float scaled;
                            // W picks the direction: 0 multiplies otherDimension.g by V, 1 and -1
                            // divide, anything else gives 0. Results are rounded by adding 0.5 and
                            // truncating, so g 200 with V 2 gives 400 for W 0 and 100 for W 1.
                            if (ratioSide != -1) {
                                if (ratioSide == 0) {
                                    scaled = otherDimension.g * constraintWidget.V;
                                    value = (int) (scaled + 0.5F);
                                } else if (ratioSide != 1) {
                                    value = 0;
                                } else {
                                    size = otherDimension.g;
                                    ratio = constraintWidget.V;
                                    scaled = size / ratio;
                                    value = (int) (scaled + 0.5F);
                                }
                            } else {
                                size = otherDimension.g;
                                ratio = constraintWidget.V;
                                scaled = size / ratio;
                                value = (int) (scaled + 0.5F);
                            }
                            dimension.d(value);
                        }
                    }
                } else {
                    ConstraintWidget parent = constraintWidget.S;
                    if (parent != null) {
                        DependencyNode parentDimension = parent.e.e;
                        if (parentDimension.j) {
                            // E.g. a parent value of 800 with percent 0.25 gives (int) 200.5 =
                            // 200.
                            float percent = constraintWidget.z;
                            dimension.d((int) (parentDimension.g * percent + 0.5F));
                        }
                    }
                }
            }
            DependencyNode start = this.h;
            boolean startConnected = start.c;
            ArrayList startTargets = start.l;
            if (startConnected) {
                DependencyNode end = this.i;
                boolean endConnected = end.c;
                ArrayList endTargets = end.l;
                // Does nothing once start, end and dimension are all resolved.
                if (endConnected && (!start.j || !end.j || !dimension.j)) {
                    if (!dimension.j && d == 3) {
                        ConstraintWidget constraintWidget = this.b;
                        // With r 0 and no chain, the height is the span between targets after
                        // offsets. Targets 0 and 500 with offsets 10 and -10 give start 10, end
                        // 490 and height 480, and the method returns.
                        if (constraintWidget.r == 0 && !constraintWidget.w()) {
                            DependencyNode startTarget = (DependencyNode) startTargets.get(0);
                            DependencyNode endTarget = (DependencyNode) endTargets.get(0);
                            int startValue = startTarget.g + start.f;
                            int endValue = endTarget.g + end.f;
                            start.d(startValue);
                            end.d(endValue);
                            dimension.d(endValue - startValue);
                            return;
                        }
                    }
                    // When a is 1 the height is the smaller of the span and the wrap value m: a
                    // span of 284 against m 400 gives 284, and against m 200 gives 200.
                    if (!dimension.j && d == 3 && a == 1 && startTargets.size() > 0 && endTargets.size() > 0) {
                        DependencyNode startTarget = (DependencyNode) startTargets.get(0);
                        DependencyNode endTarget = (DependencyNode) endTargets.get(0);
                        int startValue = startTarget.g + start.f;
                        int available = endTarget.g + end.f - startValue;
                        int wrapValue = dimension.m;
                        if (available < wrapValue) {
                            dimension.d(available);
                        } else {
                            dimension.d(wrapValue);
                        }
                    }
                    if (dimension.j && startTargets.size() > 0 && endTargets.size() > 0) {
                        DependencyNode startTarget = (DependencyNode) startTargets.get(0);
                        DependencyNode endTarget = (DependencyNode) endTargets.get(0);
                        int startPosition = startTarget.g;
                        int startValue = start.f + startPosition;
                        int endPosition = endTarget.g;
                        int endValue = end.f + endPosition;
                        float bias = this.b.d0;
                        // A shared target forces bias 0.5 on the raw target position, centring on
                        // it: target 300 and height 100 give start 250, end 350. Otherwise,
                        // targets 0 and 500 with offsets 10 and -10, height 100 and bias 0.5 give
                        // (490 - 10 - 100) * 0.5 + 10.5 = 200 after truncation, and end 300.
                        if (startTarget == endTarget) {
                            bias = 0.5F;
                        } else {
                            startPosition = startValue;
                            endPosition = endValue;
                        }
                        // Place the resolved height between both targets according to the bias.
                        start.d((int) ((endPosition - startPosition - dimension.g) * bias + (startPosition + 0.5F)));
                        end.d(start.g + dimension.g);
                    }
                }
            }
            return;
        }
        ConstraintWidget constraintWidget = this.b;
        l(constraintWidget.I, constraintWidget.K, 1);
    }

    /**
     * Order matters here. The measured size goes into the dimension before resolved is read. The
     * behaviour is copied from o0[1] only while unresolved. The measured fast path returns before
     * any dependency list is touched.
     */
    @Override
    public final void d() {
        DependencyNode baseline = this.baseline;
        ConstraintWidget constraintWidget = this.b;
        boolean measured = constraintWidget.a;
        DimensionDependency dimension = this.e;
        if (measured) {
            dimension.d(constraintWidget.i());
        }
        boolean resolved = dimension.j;
        ArrayList dependencies = dimension.k;
        ArrayList targets = dimension.l;
        DependencyNode end = this.i;
        DependencyNode start = this.h;
        if (!resolved) {
            ConstraintWidget widget = this.b;
            this.d = widget.o0[1];
            if (widget.E) {
                this.baselineDimension = new wg(this);
            }
            int behaviour = this.d;
            if (behaviour != 3) {
                // Behaviour 4 in a parent whose o0[1] is 1 fills the parent less I.d() and K.d():
                // 600 less 16 and 24 gives 560. Start and end are linked to the parent's nodes at
                // those offsets.
                if (behaviour == 4) {
                    ConstraintWidget parent = this.b.S;
                    if (parent != null && parent.o0[1] == 1) {
                        int size = parent.i() - this.b.I.d() - this.b.K.d();
                        WidgetRun.b(start, parent.e.h, this.b.I.d());
                        WidgetRun.b(end, parent.e.i, -this.b.K.d());
                        dimension.d(size);
                        return;
                    }
                }
                if (behaviour == 1) {
                    dimension.d(this.b.i());
                }
            }
        } else if (this.d == 4) {
            ConstraintWidget widget = this.b;
            ConstraintWidget parent = widget.S;
            if (parent != null && parent.o0[1] == 1) {
                WidgetRun.b(start, parent.e.h, widget.I.d());
                WidgetRun.b(end, parent.e.i, -this.b.K.d());
                return;
            }
        }
        boolean resolvedNow = dimension.j;
        if (resolvedNow) {
            ConstraintWidget widget = this.b;
            // A measured widget tries its anchors in this order: top and bottom, top only, bottom
            // only, baseline, then the parent's start at q(). Each branch links with fixed offsets
            // and returns without registering dependencies.
            if (widget.a) {
                ConstraintAnchor[] anchors = widget.P;
                ConstraintAnchor top = anchors[2];
                ConstraintAnchor topTarget = top.f;
                // In a chain only the offsets are stored. Otherwise each side links to the node h
                // returns for its anchor, when there is one, and both nodes' b flags are set.
                if (topTarget != null && anchors[3].f != null) {
                    boolean chained = widget.w();
                    ConstraintWidget current = this.b;
                    if (chained) {
                        start.f = current.P[2].d();
                        end.f = -this.b.P[3].d();
                    } else {
                        DependencyNode startNode = WidgetRun.h(current.P[2]);
                        if (startNode != null) {
                            WidgetRun.b(start, startNode, this.b.P[2].d());
                        }
                        DependencyNode endNode = WidgetRun.h(this.b.P[3]);
                        if (endNode != null) {
                            WidgetRun.b(end, endNode, -this.b.P[3].d());
                        }
                        start.b = true;
                        end.b = true;
                    }
                    ConstraintWidget last = this.b;
                    if (last.E) {
                        WidgetRun.b(baseline, start, last.Z);
                        return;
                    }
                    return;
                }
                if (topTarget != null) {
                    DependencyNode target = WidgetRun.h(top);
                    if (target != null) {
                        WidgetRun.b(start, target, this.b.P[2].d());
                        WidgetRun.b(end, start, dimension.g);
                        ConstraintWidget current = this.b;
                        if (current.E) {
                            WidgetRun.b(baseline, start, current.Z);
                            return;
                        }
                    }
                    return;
                }
                ConstraintAnchor bottom = anchors[3];
                if (bottom.f != null) {
                    DependencyNode target = WidgetRun.h(bottom);
                    if (target != null) {
                        WidgetRun.b(end, target, -this.b.P[3].d());
                        WidgetRun.b(start, end, -dimension.g);
                    }
                    ConstraintWidget current = this.b;
                    if (current.E) {
                        WidgetRun.b(baseline, start, current.Z);
                        return;
                    }
                    return;
                }
                ConstraintAnchor baselineAnchor = anchors[4];
                if (baselineAnchor.f != null) {
                    DependencyNode target = WidgetRun.h(baselineAnchor);
                    if (target != null) {
                        WidgetRun.b(baseline, target, 0);
                        WidgetRun.b(start, baseline, -this.b.Z);
                        WidgetRun.b(end, start, dimension.g);
                        return;
                    }
                    return;
                }
                // Reached only with no top, bottom or baseline target, and only for a non-uf
                // widget with a parent and no target on g(7).
                if (!(widget instanceof uf) && widget.S != null && widget.g(7).f == null) {
                    ConstraintWidget current = this.b;
                    WidgetRun.b(start, current.S.e.h, current.q());
                    WidgetRun.b(end, start, dimension.g);
                    ConstraintWidget last = this.b;
                    if (last.E) {
                        WidgetRun.b(baseline, start, last.Z);
                        return;
                    }
                }
                return;
            }
        }
        // For s 2, unresolved behaviour 3 waits on the parent's dimension. For s 3, outside a
        // chain and with r not 3, it waits on the horizontal dimension. Dimension joins the
        // source's k list, the source joins targets, and start and end join dependencies, linking
        // both ways. A resolved dimension, or a behaviour other than 3, calls dimension.b(this)
        // instead.
        if (!resolvedNow && this.d == 3) {
            ConstraintWidget widget = this.b;
            int s = widget.s;
            if (s != 2) {
                if (s == 3 && !widget.w()) {
                    ConstraintWidget current = this.b;
                    if (current.r != 3) {
                        DependencyNode otherDimension = current.d.e;
                        targets.add(otherDimension);
                        otherDimension.k.add(dimension);
                        dimension.b = true;
                        dependencies.add(start);
                        dependencies.add(end);
                    }
                }
            } else {
                ConstraintWidget parent = widget.S;
                if (parent != null) {
                    DependencyNode parentDimension = parent.e.e;
                    targets.add(parentDimension);
                    parentDimension.k.add(dimension);
                    dimension.b = true;
                    dependencies.add(start);
                    dependencies.add(end);
                }
            }
        } else {
            dimension.b(this);
        }
        ConstraintWidget ownerWidget = this.b;
        ConstraintAnchor[] anchors = ownerWidget.P;
        ConstraintAnchor top = anchors[2];
        ConstraintAnchor topTarget = top.f;
        // Both anchors set: a chain stores only offsets; otherwise this run registers with both
        // anchor nodes and j becomes 4.
        if (topTarget != null && anchors[3].f != null) {
            boolean chained = ownerWidget.w();
            ConstraintWidget current = this.b;
            if (chained) {
                start.f = current.P[2].d();
                end.f = -this.b.P[3].d();
            } else {
                DependencyNode startNode = WidgetRun.h(current.P[2]);
                DependencyNode endNode = WidgetRun.h(this.b.P[3]);
                if (startNode != null) {
                    startNode.b(this);
                }
                if (endNode != null) {
                    endNode.b(this);
                }
                this.j = 4;
            }
            if (this.b.E) {
                c(baseline, start, 1, this.baselineDimension);
            }
        } else if (topTarget != null) {
            DependencyNode target = WidgetRun.h(top);
            if (target != null) {
                WidgetRun.b(start, target, this.b.P[2].d());
                c(end, start, 1, dimension);
                if (this.b.E) {
                    c(baseline, start, 1, this.baselineDimension);
                }
                // For a positive ratio V with the horizontal run also at behaviour 3, the two
                // dimensions are cross-registered and dimension.a is set. That gives this
                // dimension a target, so it is not flagged c at the end.
                if (this.d == 3) {
                    ConstraintWidget current = this.b;
                    if (current.V > 0.0F) {
                        WidgetRun horizontalRun = current.d;
                        if (horizontalRun.d == 3) {
                            horizontalRun.e.k.add(dimension);
                            targets.add(this.b.d.e);
                            dimension.a = this;
                        }
                    }
                }
            }
        } else {
            // Bottom only mirrors the top case, deriving start back from end with -1.
            ConstraintAnchor bottom = anchors[3];
            if (bottom.f != null) {
                DependencyNode target = WidgetRun.h(bottom);
                if (target != null) {
                    WidgetRun.b(end, target, -this.b.P[3].d());
                    c(start, end, -1, dimension);
                    if (this.b.E) {
                        c(baseline, start, 1, this.baselineDimension);
                    }
                }
            } else {
                ConstraintAnchor baselineAnchor = anchors[4];
                if (baselineAnchor.f != null) {
                    DependencyNode target = WidgetRun.h(baselineAnchor);
                    if (target != null) {
                        WidgetRun.b(baseline, target, 0);
                        c(start, baseline, -1, this.baselineDimension);
                        c(end, start, 1, dimension);
                    }
                } else if (!(ownerWidget instanceof uf)) {
                    ConstraintWidget parent = ownerWidget.S;
                    if (parent != null) {
                        WidgetRun.b(start, parent.e.h, ownerWidget.q());
                        c(end, start, 1, dimension);
                        if (this.b.E) {
                            c(baseline, start, 1, this.baselineDimension);
                        }
                        if (this.d == 3) {
                            ConstraintWidget current = this.b;
                            if (current.V > 0.0F) {
                                WidgetRun horizontalRun = current.d;
                                if (horizontalRun.d == 3) {
                                    horizontalRun.e.k.add(dimension);
                                    targets.add(this.b.d.e);
                                    dimension.a = this;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only a dimension with no targets gets c, one of the conditions a needs before deriving a
        // height.
        if (targets.size() == 0) {
            dimension.c = true;
        }
    }

    /**
     * Copies start.g into widget.Y only when start.j is set, so an unplaced start leaves the
     * widget unchanged.
     */
    @Override
    public final void e() {
        DependencyNode start = this.h;
        if (start.j) {
            this.b.Y = start.g;
        }
    }

    /**
     * Calls c() on all four nodes and clears this.c and g.
     */
    @Override
    public final void f() {
        this.c = null;
        this.h.c();
        this.i.c();
        this.baseline.c();
        this.e.c();
        this.g = false;
    }

    /**
     * False only for behaviour 3 with a nonzero s: behaviour 3 with s 2 gives false, behaviour 1
     * gives true.
     */
    @Override
    public final boolean k() {
        return this.d != 3 || this.b.s == 0;
    }

    /**
     * Unlike f, explicitly clears j on all four nodes, leaves this.c untouched and does not call
     * c() on the dimension.
     */
    public final void m() {
        this.g = false;
        DependencyNode start = this.h;
        start.c();
        start.j = false;
        DependencyNode end = this.i;
        end.c();
        end.j = false;
        DependencyNode baseline = this.baseline;
        baseline.c();
        baseline.j = false;
        this.e.j = false;
    }

    /**
     * Labels the run with the widget's g0.
     */
    @Override
    public final String toString() {
        return "VerticalRun " + this.b.g0;
    }
}
