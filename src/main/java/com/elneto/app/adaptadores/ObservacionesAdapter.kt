/*
 * Flattens a list of messages into one list for a ListView, with a header row, the messages and
 * then a footer row for each message type. The constructor builds this flat list once, and all the
 * adapter callbacks index into it by position. getItemViewType sorts each row into one of three
 * kinds by the class of its item, and getView sends each row to a matching builder. Each builder
 * inflates a new row or reuses a recycled one, and keeps its child views in the view's tag as a
 * holder.
 */
package com.elneto.app.adaptadores

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.elneto.app.R
import com.elneto.app.modelos.Mensaje
import com.elneto.app.modelos.ObservacionType
import com.elneto.app.utiles.Utiles

import com.squareup.picasso.Picasso

class ObservacionesAdapter(elementos: ArrayList<Mensaje>) : BaseAdapter() {

    private val items: List<Any>

    init {
        // Each type becomes a header row, followed by its messages and a footer row.
        val observaciones = arrayListOf<Any>()
        // groupBy keeps keys in order of first appearance and keeps the message order inside each
        // group, so types A, B, A give the rows [A, m1, m3, Footer, B, m2, Footer], which is seven
        // rows.
        elementos.groupBy { it.type }.forEach { (tipo, mensajes) ->
            observaciones.addAll(listOf<Any>(tipo) + mensajes + Footer())
        }
        this.items = observaciones
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Must match the three codes below, so the list only hands back a recycled convertView built
     * for the same row kind; this is what makes the tag casts in the builders hold.
     */
    override fun getViewTypeCount(): Int {
        return 3
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is String -> 0
            is Mensaje -> 1
            else -> 2
        }
    }

    /**
     * Both branches fill the same holder fields; a recycled view keeps its old holder and only
     * gets new text and a new image.
     */
    private fun getMensajeView(mensaje: Mensaje, convertView: View?, parent: ViewGroup): View =
        if (convertView == null) {
            val newView = LayoutInflater.from(parent.context).inflate(
                R.layout.row_observacion,
                parent,
                false
            ).apply {
                tag = ViewHolderMensaje(
                    nombre = findViewById(R.id.nombre),
                    mensaje = findViewById(R.id.mensaje),
                    fecha = findViewById(R.id.fecha),
                    avatar = findViewById(R.id.avatar)
                )
            }
            val holder = newView.tag as ViewHolderMensaje
            holder.nombre.text = mensaje.authorName
            holder.mensaje.text = mensaje.message
            holder.fecha.text = mensaje.date
            // takeIf passes null instead of an empty avatar string.
            Picasso.with(parent.context)
                .load(mensaje.avatar.takeIf { Utiles.isNotEmpty(it) })
                .into(holder.avatar)
            newView
        } else {
            convertView.apply {
                (tag as ViewHolderMensaje).let {
                    it.nombre.text = mensaje.authorName
                    it.mensaje.text = mensaje.message
                    it.fecha.text = mensaje.date
                    Picasso.with(parent.context)
                        .load(mensaje.avatar.takeIf { Utiles.isNotEmpty(it) })
                        .into(it.avatar)
                }
            }
        }

    private fun getHeaderView(type: String, convertView: View?, parent: ViewGroup): View =
        if (convertView == null) {
            val newView = LayoutInflater.from(parent.context).inflate(
                R.layout.row_observacion_header,
                parent,
                false
            ).apply {
                tag = ViewHolderHeader(
                    title = findViewById(R.id.title)
                )
            }
            val holder = newView.tag as ViewHolderHeader
            // first throws NoSuchElementException when no ObservacionType id equals the header's
            // type key.
            holder.title.text = ObservacionType.Companion.getTypes(parent.resources).first { it.id == type }.text
            newView
        } else {
            convertView.apply {
                (tag as ViewHolderHeader).run {
                    title.text = ObservacionType.Companion.getTypes(parent.resources).first { it.id == type }.text
                }
            }
        }

    /**
     * Footer rows carry no data, so a recycled footer is returned unchanged.
     */
    private fun getFooterView(convertView: View?, parent: ViewGroup): View =
        if (convertView == null) {
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_observacion_footer,
                parent,
                false
            )
        } else {
            convertView
        }

    /**
     * Items are only Strings, Mensajes or Footers, so the else branch is not reached for lists
     * built by the constructor.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        when (val item = items[position]) {
            is String -> getHeaderView(item, convertView, parent)
            is Mensaje -> getMensajeView(item, convertView, parent)
            is Footer -> getFooterView(convertView, parent)
            else -> throw UnsupportedOperationException()
        }

    /**
     * Marker item that stands for the end of a type group; it has no fields.
     */
    private class Footer

    private data class ViewHolderHeader(
        val title: TextView
    )

    private data class ViewHolderMensaje(
        val nombre: TextView,
        val mensaje: TextView,
        val fecha: TextView,
        val avatar: ImageView
    )

}
